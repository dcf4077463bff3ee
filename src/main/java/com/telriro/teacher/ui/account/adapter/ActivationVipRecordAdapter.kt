/*
 * Binds each activation-record map into one item_vip_activation_record row, all read through
 * getValueOrDefault: a 1-based number, the nickname, the phone in full-width parentheses, an
 * optional remark, the activation time and a result label.
 */
package com.telriro.teacher.ui.account.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.view.customView.RTextView
import util.DateFormatter
import app.util2.getValueOrDefault
import app.util2.setVisible

class ActivationVipRecordAdapter(data: MutableList<Map<String, Any?>>) : BaseQuickAdapter<Map<String, Any?>, BaseViewHolder>(
    R.layout.item_vip_activation_record, data) {
    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        val index = holder.absoluteAdapterPosition +1
        holder.setText(R.id.tv_index, "$index")
        holder.setText(R.id.tv_user_name, item.getValueOrDefault("nickName", ""))
        holder.setText(R.id.tv_phone, "（${item.getValueOrDefault("phone", "")}）")

        val remark = item.getValueOrDefault("remark", "")
        // Visibility is set on every bind, so a recycled row never keeps a previous record's
        // remark on screen.
        holder.getViewOrNull<RTextView>(R.id.tv_remark)?.setVisible(remark.isNotEmpty())
         if (remark.isNotEmpty()) {
             holder.setText(R.id.tv_remark,item.getValueOrDefault("remark", ""))
        }

        holder.setText(R.id.tv_activation_time,DateFormatter.format(item.getValueOrDefault("createTime", 0L)))

        // Only status 0 shows the success label; any other value, including the default of 1,
        // shows failure.
        val status = item.getValueOrDefault("activateStatus", 1)

        holder.setText(R.id.tv_activation_result,if (status==0)"成功" else  "失败")

    }
}
