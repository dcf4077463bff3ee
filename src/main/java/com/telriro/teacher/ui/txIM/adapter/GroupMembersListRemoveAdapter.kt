/*
 * Fills each member row like GroupMembersChangeLordAdapter, with the same fallbacks and layout,
 * but takes maps whose values may be null and labels each row's action "移除".
 */
package com.telriro.teacher.ui.txIM.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.util2.getValueOrDefault
import app.util2.loadHolderImage

class GroupMembersListRemoveAdapter(data: MutableList<Map<String, Any?>>) :
        BaseQuickAdapter<Map<String, Any?>, BaseViewHolder>(2131493201, data) {

    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        holder.setText(2131297795, item.getValueOrDefault("nickName", "未设置昵称"))

        val headImg = item.getValueOrDefault("head", "")
        // An empty head means no image load: the default resource is set directly.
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

        // Only rule 0 ("机构") and 1 ("教师") show the tag; every other value, the default 2 included,
        // hides it, which matters because holders are reused across rows.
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

        holder.setText(2131297371, "移除")
    }
}
