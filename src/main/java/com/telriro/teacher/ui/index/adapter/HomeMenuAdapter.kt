/*
 * Binds the name, icon and background of each home menu entry into the grid item layout.
 */
package com.telriro.teacher.ui.index.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.mvp.user.model.bean.MainItemInfo

/**
 * 首页功能菜单
 */
class HomeMenuAdapter(data: MutableList<MainItemInfo>) :
    BaseQuickAdapter<MainItemInfo, BaseViewHolder>(R.layout.item_home_menu, data) {

    override fun convert(holder: BaseViewHolder, item: MainItemInfo) {
        holder.setText(R.id.tv_name, item.itemName)
        // -1 means no resource, so the icon or background already set in the layout is left in
        // place.
        if (item.iconRes != -1) holder.setImageResource(R.id.iv_icon, item.iconRes)
        if (item.bgRes != -1) holder.setBackgroundResource(R.id.ll_item, item.bgRes)
    }
}
