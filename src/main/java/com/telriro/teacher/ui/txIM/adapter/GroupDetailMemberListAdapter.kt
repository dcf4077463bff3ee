/*
 * Binds the rows of a group detail member list from untyped maps. A row with type 0, or with no
 * type, is a person: it shows the nickname, an owner or admin badge taken from groupIdentity, and
 * an avatar loaded from head or a placeholder. Any other type hides the badge and shows name, with
 * a fixed icon for type 1 or type 2.
 */
package com.telriro.teacher.ui.txIM.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.view.customView.RTextView
import app.util2.getValueOrDefault
import app.util2.loadHolderImage
import app.util2.setVisible

class GroupDetailMemberListAdapter(data: MutableList<Map<String, Any?>>) :
    BaseQuickAdapter<Map<String, Any?>, BaseViewHolder>(R.layout.gropu_detail_member_list_item, data) {
    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        item.run{
            val type = getValueOrDefault("type",0)
            when(type){
                0 -> {
                    holder.setText(R.id.memberName, getValueOrDefault("nickName",""))
                    holder.getViewOrNull<RTextView>(R.id.role)?.also {
                        // A missing groupIdentity counts as 2, which falls to else and hides the
                        // badge. Owner (0) sets the badge selected and admin (1) unselected, so
                        // the two styles differ.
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
                                it.text = "管理员"
                            }
                            else -> {
                                it.setVisible(false)
                            }
                        }
                    }
                    val head = getValueOrDefault("head","")
                    // An empty or missing head skips the image load and shows the placeholder
                    // directly.
                    if (head.isEmpty()) {
                        holder.setImageResource(R.id.icon, R.mipmap.mine_me_unselected)
                    } else {
                        holder.loadHolderImage(context, head, R.id.icon, R.mipmap.mine_me_unselected)
                    }
                }
                else -> {
                    holder.setGone(R.id.role, true)
                    holder.setText(R.id.memberName, getValueOrDefault("name",""))
                    // For a type other than 1 or 2 the icon is left untouched, so a recycled
                    // holder keeps whatever image it last showed.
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
