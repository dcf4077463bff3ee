/*
 * Binds the rows of a group manager list from untyped maps, with the same rules as
 * GroupDetailMemberListAdapter except that the admin badge reads 管理. Type 0, or no type, is a
 * person row: nickname, a badge chosen by groupIdentity, and an avatar or placeholder. Other types
 * hide the badge and show name, with an icon only for type 1 or type 2.
 */
package com.telriro.teacher.ui.txIM.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.view.customView.RTextView
import app.util2.getValueOrDefault
import app.util2.loadHolderImage
import app.util2.setVisible

class GroupManagerListAdapter(data: MutableList<Map<String, Any?>>) :
    BaseQuickAdapter<Map<String, Any?>, BaseViewHolder>(R.layout.gropu_detail_member_list_item, data) {
    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        item.run{
            val type = getValueOrDefault("type",0)
            when(type){
                0 -> {
                    holder.setText(R.id.memberName, getValueOrDefault("nickName",""))
                    holder.getViewOrNull<RTextView>(R.id.role)?.also {
                        // With no groupIdentity the default 2 hides the badge. 0 gives the
                        // selected owner style and 1 the unselected admin style.
                        val role = getValueOrDefault("groupIdentity",2)
                        when (role) {
                            0 -> {
                                it.setVisible(true)
                                it.isSelected = true
                                it.text = "群主"
                            }
                            1 -> {
                                it.setVisible(true)
                                it.isSelected = false
                                it.text = "管理"
                            }
                            else -> {
                                it.setVisible(false)
                            }
                        }
                    }
                    val head = getValueOrDefault("head","")
                    // When head is empty the placeholder is set and no remote load starts.
                    if (head.isEmpty()) {
                        holder.setImageResource(R.id.icon, R.mipmap.mine_me_unselected)
                    } else {
                        holder.loadHolderImage(context, head, R.id.icon, R.mipmap.mine_me_unselected)
                    }
                }
                else -> {
                    holder.setGone(R.id.role, true)
                    holder.setText(R.id.memberName, getValueOrDefault("name",""))
                    // For types outside 1 and 2 the icon is not set, so a reused holder can still
                    // show an earlier image.
                    when(type){
                        1 -> { holder.setImageResource(R.id.icon, R.mipmap.testing_icon) }
                        2 -> { holder.setImageResource(R.id.icon, R.mipmap.pay_training) }
                        else -> {}
                    }
                }
            }
        }
    }
}
