/*
 * Binds each member map to one row: the nickname or "未设置昵称", the "head" avatar or a default image,
 * a role tag driven by "rule", and the fixed action label "选择TA".
 */
package com.telriro.teacher.ui.txIM.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.util2.getValueOrDefault
import app.util2.loadHolderImage

class GroupMembersChangeLordAdapter(data: MutableList<Map<String, Any>>) :
    BaseQuickAdapter<Map<String, Any>, BaseViewHolder>(2131493201, data) {

    override fun convert(holder: BaseViewHolder, item: Map<String, Any>) {
        holder.setText(2131297795, item.getValueOrDefault("nickName", "未设置昵称"))

        val headImg = item.getValueOrDefault("head", "")
        // An empty head value sets the default resource directly instead of calling the image
        // loader.
        if (headImg.isEmpty()) {
            holder.setImageResource(2131296849, 2131558403)
        } else {
            holder.loadHolderImage(
                context,
                headImg,
                2131296849,
                2131558403
            )
        }

        // Rule 0 shows "机构" and 1 shows "教师"; any other value, including the default 2, hides the
        // tag so a reused holder never keeps an earlier row's label.
        when (item.getValueOrDefault("rule", 2)) {
            0 -> {
                holder.setText(2131297356, "机构")
                holder.setVisible(2131297356, true)
            }
            1 -> {
                holder.setText(2131297356, "教师")
                holder.setVisible(2131297356, true)
            }
            else -> {
                holder.setVisible(2131297356, false)
            }
        }

        holder.setText(2131297371, "选择TA")
    }
}
