/*
 * Lists users for VIP activation, binding the nickname, member number and portrait and
 * highlighting one selected row.
 */
package com.telriro.teacher.ui.account.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import app.util2.getValueOrDefault
import app.util2.loadHolderImage as loadHolderImageDefault

class VipActivationUserListAdapter(data: MutableList<Map<String, Any?>>) : BaseQuickAdapter<Map<String, Any?>, BaseViewHolder>(
    R.layout.item_vip_activation_user, data) {

    /**
     * Adapter position of the selected row, 0 by default, so the first row starts selected.
     * convert reads it only when a row binds, so after changing it the affected rows must be
     * rebound for the highlight to move.
     */
    var selectedPosition =0
    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {

        holder.setText(R.id.tv_user_name, item.getValueOrDefault("nickName", ""))
        holder.setText(R.id.tv_user_id, "ID："+item.getValueOrDefault("memberNo", ""))
        holder.loadHolderImageDefault(context,item.getValueOrDefault("headPortrait", ""),R.id.iv_head_portrait)

        holder.itemView.isSelected = holder.absoluteAdapterPosition == selectedPosition
    }
}
