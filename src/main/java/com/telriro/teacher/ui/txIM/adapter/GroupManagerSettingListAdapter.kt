/*
 * Binds each row of the manager-setting list: nickname, avatar, a role label chosen by rule, and
 * an action chosen by groupIdentity. The owner gets the iv_cancel view instead of the text action,
 * an admin gets a 移除 action, and everyone else gets 添加. Missing keys fall to the defaults shown,
 * so an empty map renders as an unnamed member with no role label and an add action.
 */
package com.telriro.teacher.ui.txIM.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import app.util2.getValueOrDefault
import app.util2.loadHolderImage

class GroupManagerSettingListAdapter(data: MutableList<Map<String, Any?>>) :
    BaseQuickAdapter<Map<String, Any?>, BaseViewHolder>(R.layout.rv_setting_manager_item, data) {
    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        item.run{
            holder.setText(R.id.memberName, getValueOrDefault("nickName", "未设置昵称"))
            val head = getValueOrDefault("head","")
            if (head.isEmpty()) {
                holder.setImageResource(R.id.icon, R.mipmap.mine_me_unselected)
            } else {
                holder.loadHolderImage(context, head, R.id.icon, R.mipmap.mine_me_unselected)
            }
            // rule 0 shows the 机构 label and rule 1 shows 教师. Any other value, including a missing
            // one (default 2), hides the label.
            when(getValueOrDefault("rule",2)){
                0 -> {
                    holder.setText(R.id.role, "机构")
                    holder.setVisible(R.id.role, true)
                }
                1 -> {
                    holder.setText(R.id.role, "教师")
                    holder.setVisible(R.id.role, true)
                }
                else -> {
                    holder.setVisible(R.id.role, false)
                }
            }
            // The default 2 means an entry without groupIdentity offers 添加. For 0 the text action
            // is hidden and iv_cancel is shown instead.
            when(getValueOrDefault("groupIdentity",2)){
                0 -> {
                    holder.setGone(R.id.iv_cancel, false)
                    holder.setGone(R.id.tv_new_add, true)
                }
                1 -> {
                    holder.setGone(R.id.iv_cancel, true)
                    holder.setGone(R.id.tv_new_add, false)
                    holder.setText(R.id.tv_new_add, "移除")
                }
                else -> {
                    holder.setGone(R.id.iv_cancel, true)
                    holder.setGone(R.id.tv_new_add, false)
                    holder.setText(R.id.tv_new_add, "添加")
                }
            }
        }
    }
}
