/*
 * Lists groups with a title that combines name and member count, and shows the "headPortrait"
 * avatar or a default image when that value is empty.
 */
package com.telriro.teacher.ui.txIM.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.util2.getValueOrDefault
import app.util2.loadHolderImage

class MyGroupListAdapter(data: MutableList<Map<String, Any>>) :
        BaseQuickAdapter<Map<String, Any>, BaseViewHolder>(2131493208, data) {

    override fun convert(holder: BaseViewHolder, item: Map<String, Any>) {
        val name = item.getValueOrDefault("groupName", "")
        val count = item.getValueOrDefault("memberCount", "0")
        // Full-width parentheses join the two values: groupName "Art" with memberCount "12" gives
        // "Art（12）", and missing values give "（0）".
        holder.setText(2131297689, "$name（$count）")

        val headImg = item.getValueOrDefault("headPortrait", "")
        if (headImg.isEmpty()) {
            holder.setImageResource(2131296849, 2131558403)
        } else {
            holder.loadHolderImage(
                                context,
                headImg,
                                2131296849
            )
        }
    }
}
