/*
 * Sets up a screen whose rl_btn container holds a single 30dp icon added in code. The container is
 * made clickable, but onClick has no branches, so tapping it does nothing, and no data is loaded.
 */
package com.telriro.teacher.ui.eduResource.activity

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity

import app.util2.getDimenPixelSize
import app.util2.setViewSize

/**
 * Description: 教学资源包
 */
class EducationResourcesMainActivity2 : BaseWhiteStatusActivity(), View.OnClickListener {

    override fun getLayoutId(): Int
        = R.layout.activity_education_resources_main2

    override fun initView() {
        val ivIcon = ImageView(this)
        ivIcon.setImageResource(R.drawable.ic_resource_teacher)
        findViewById<RelativeLayout>(R.id.rl_btn).run {
            // Padding is cleared so the added icon sits directly at the container's edge.
            setPadding(0, 0, 0, 0)
            addView(ivIcon)
        }
        // The same pixel size is used for both width and height, which keeps the icon square.
        getDimenPixelSize(this, R.dimen.dp_30).apply {
            ivIcon.setViewSize(this, this)
        }
        findViewById<RelativeLayout>(R.id.rl_btn).setOnClickListener(this)
    }

    override fun initData() {
    }

    override fun loadData() {
    }

    override fun onClick(v: View?) {
        when (v?.id) {
        }
    }

}
