/*
 * Binds each teacher map into an item_vip_teacher_manager row: the teacher's name and phone number
 * as plain text, and the headPicture image loaded into iv_avatar through the aliased
 * loadHolderImage helper, with an empty-string default for each key.
 */
package com.telriro.teacher.ui.account.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import app.util2.getValueOrDefault
import app.util2.loadHolderImage as loadHolderImageDefault

class TeacherManagerRcvAdapter(data: MutableList<Map<String, Any?>>) : BaseQuickAdapter<Map<String, Any?>, BaseViewHolder>(
    R.layout.item_vip_teacher_manager, data) {
    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {

        holder.setText(R.id.tv_teacher_name,item.getValueOrDefault("teacherName", ""))
        holder.setText(R.id.tv_phone_number, item.getValueOrDefault("phone", ""))

        holder.loadHolderImageDefault(context,item.getValueOrDefault("headPicture", ""),R.id.iv_avatar)
    }
}
