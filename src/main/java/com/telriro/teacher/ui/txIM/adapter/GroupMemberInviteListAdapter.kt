/*
 * Selectable invite list. Each row shows name, a teacher or student badge chosen by type, and an
 * avatar. Toggling a row also keeps selectedList in step with what is checked.
 */
package com.telriro.teacher.ui.txIM.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.base.adapter.BaseSelectedRcvAdapter
import com.telriro.teacher.view.customView.RTextView
import app.util2.getValueOrDefault
import app.util2.loadHolderImage
import app.util2.setVisible

class GroupMemberInviteListAdapter(data: List<Map<String, Any?>>) : BaseSelectedRcvAdapter(R.layout.rv_group_member_invite_item, data, true) {
    /**
     * Keyed by the item's id string. Each value holds only the numeric id and type, and a missing
     * type is stored as -1.
     */
    val selectedList = HashMap<String, Map<String, Int>>()
    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        super.convert(holder, item)
        holder.run {
            setText(R.id.memberName, item.getValueOrDefault("name",""))
            holder.getViewOrNull<RTextView>(R.id.role)?.also {
                // Type 1 shows the unselected 教师 badge and type 2 the selected 学员 badge. Any other
                // type, including a missing one, hides the badge.
                val type = item.getValueOrDefault("type",0)
                when (type) {
                    1 -> {
                        it.setVisible(true)
                        it.isSelected = false
                        it.text = "教师"
                    }
                    2 -> {
                        it.setVisible(true)
                        it.isSelected = true
                        it.text = "学员"
                    }
                    else -> {
                        it.setVisible(false)
                    }
                }
            }
            val head = item.getValueOrDefault("head","")
            if (head.isEmpty()) {
                holder.setImageResource(R.id.icon, R.mipmap.mine_me_unselected)
            } else {
                holder.loadHolderImage(context, head, R.id.icon, R.mipmap.mine_me_unselected)
            }
        }
    }

    override fun toggleItemSelected(position: Int) {
        val item = data[position]
        val id = item.getValueOrDefault("id", "")
        val isCheck = item.getValueOrDefault("isCheck", false)
        // isCheck is read before super flips it, so an unchecked item is added and a checked one
        // removed. toInt requires the id to be numeric.
        if (isCheck) selectedList.remove(id) else  selectedList[id] = mapOf("id" to id.toInt(), "type" to item.getValueOrDefault("type",-1))
        super.toggleItemSelected(position)
    }
}
