/*
 * Binds each MainItemInfo to a cell showing its name, icon and background, and fixes each cell's
 * height once when its holder is created, from the screen width minus a fixed margin, halved.
 */
package com.telriro.teacher.ui.vocabulary.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.mvp.user.model.bean.MainItemInfo
import utils.ScreenUtils
import app.util2.getDimenPixelSize
import app.util2.setViewHeightChecked

class UserOperateCenterAdapter(data: MutableList<MainItemInfo>) : BaseQuickAdapter<MainItemInfo, BaseViewHolder>(R.layout.item_student_user_center, data) {

    override fun convert(holder: BaseViewHolder, item: MainItemInfo) {
        holder.setText(R.id.tv_name, item.itemName)
        holder.setImageResource(R.id.iv_picture, item.iconRes)
        holder.setBackgroundResource(R.id.cl_container, item.bgRes)
    }

    /**
     * Sizing happens here rather than in convert, so it runs once per created holder and not on
     * every rebind.
     */
    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        super.onItemViewHolderCreated(viewHolder, viewType)
        // Example: on a 1080 px screen where dp_70 resolves to 210 px, the height is (1080 − 210)
        // / 2 = 435 px, and integer division drops any odd pixel.
        val itemWidth = (ScreenUtils.getScreenWidth() - context.getDimenPixelSize(R.dimen.dp_70)) / 2
        viewHolder.getView<View>(R.id.cl_container).setViewHeightChecked(itemWidth)
    }
}
