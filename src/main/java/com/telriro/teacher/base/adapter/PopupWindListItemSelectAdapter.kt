/*
 * Binds SelectItemBean rows of a popup list. Each row shows the bean's text in its title, coloured
 * by the bean's own colour, or by a default colour resolved once per adapter when that colour is
 * -1.
 */
package com.telriro.teacher.base.adapter

import app.dialog4.ColorResolver
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.base.bean.SelectItemBean

/**
 * Adapter for the items of a popup selection list
 */
class PopupWindListItemSelectAdapter(data: MutableList<SelectItemBean>) :
    BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_rcv_popup_wind_select, data as MutableList<Any>) {
    @JvmField
    val defaultTextColor: Int = ColorResolver.getColor(R.color.c_fff5f5f5)
    override fun convert(holder: BaseViewHolder, item: Any) {
        // Items are held as Any, so each one is cast back, and an item of any other type throws
        // here.
        item as SelectItemBean
        holder.setText(R.id.tv_title, item.text)
        holder.setTextColor(
            R.id.tv_title,
            if (item.textColor == -1) defaultTextColor else item.textColor
        )
    }
}
