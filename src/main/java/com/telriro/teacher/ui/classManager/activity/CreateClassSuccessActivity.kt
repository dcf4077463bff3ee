package com.telriro.teacher.ui.classManager.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.view.customView.RTextView
import request.RequestParams
import java.util.Locale

class CreateClassSuccessActivity : BaseWhiteStatusActivity(), View.OnClickListener {
    lateinit var dataJson: String
    var classId: String? = null
    var schoolName: String = ""//学校名称
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun getLayoutId(): Int {
        return R.layout.activity_create_classes_finish
    }

    override fun initData() {
        // The "data" extra is required. Without it the screen shows a toast and closes, and return
        // skips reading schoolName.
        dataJson = intent?.getStringExtra("data") ?: ""
        if (dataJson.isEmpty()) {
            ToastUtils.showShort("结果异常!")
            finish()
            return
        }
        // This is used only when the result JSON has no schoolName.
        schoolName = intent?.getStringExtra("schoolName") ?: ""
    }

    override fun initView() {
    }

    override fun bindListeners() {
        super.bindListeners()
        //退出
        (findCachedView(R.id.iv_close) as ImageView).setOnClickListener(this@CreateClassSuccessActivity)
        //跳转到班级详情
        (findCachedView(R.id.rtv_class_detail) as RTextView).setOnClickListener(this@CreateClassSuccessActivity)
        //返回
        (findCachedView(R.id.rtv_back) as RTextView).setOnClickListener(this@CreateClassSuccessActivity)
    }

    override fun loadData() {
        val json = RequestParams(dataJson)
        classId = json.outPojoWithDef("classId", "") as String
        (findCachedView(R.id.tv_school_name) as TextView).apply { text = String.format(Locale.CHINA, "学校名称：%s", json.outPojoWithDef("schoolName", schoolName)) }
        (findCachedView(R.id.tv_classes_info) as TextView).apply { text = json.outPojoWithDef("className", "") as String }
        (findCachedView(R.id.tv_classes_id) as TextView).apply { text = "班级编号（ID）：${json.outPojoWithDef("classNo", "") as String}" }
        (findCachedView(R.id.tv_student_count) as TextView).apply { text = "学员数：${json.outPojoWithDef("studentCount", "0") as String}人" }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close, R.id.rtv_back -> finish()
            R.id.rtv_class_detail -> {
                // Without a class id, the detail button just closes the screen.
                if (classId.isNullOrEmpty()) finish()
                else {
                    val json = classId
                    val intent = Intent(this@CreateClassSuccessActivity, ClassDetailActivity::class.java)
                    intent.putExtra("classId", json)
                    startActivity(intent)
                    // Finishing after the start keeps this screen out of the back stack, so Back
                    // from details skips it.
                    finish()
                }
            }
        }
    }

    /**
     * Found views are cached for the life of this activity. Missing ids are never cached.
     */
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
}
