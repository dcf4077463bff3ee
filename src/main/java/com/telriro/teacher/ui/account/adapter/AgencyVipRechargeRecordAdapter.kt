/*
 * Binds each agency VIP recharge record map into an item_vip_agency_recharge_record row, with each
 * field read through getValueOrDefault: a 1-based number, the place count, remaining places, the
 * recharge time and the last activation deadline.
 */
package com.telriro.teacher.ui.account.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import util.DateFormatter
import app.util2.getValueOrDefault

class AgencyVipRechargeRecordAdapter (data: MutableList<Map<String, Any?>>) : BaseQuickAdapter<Map<String, Any?>, BaseViewHolder>(
    R.layout.item_vip_agency_recharge_record, data) {
    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        // Adapter position plus one, so the first row reads 1.
        val index = holder.absoluteAdapterPosition +1
        holder.setText(R.id.tv_index, "$index")

        holder.setText(R.id.tv_places, item.getValueOrDefault("places", "0"))
        holder.setText(R.id.tv_available_places, "剩于可用名额："+item.getValueOrDefault("availablePlaces", "0"))
        holder.setText(R.id.tv_activation_time, "充值时间："+DateFormatter.format(item.getValueOrDefault("createTime", 0L)))
        // The deadline goes through the same DateFormatter.format call as the recharge time, with
        // 0L as its default.
        holder.setText(R.id.tv_active_time,  "最后激活期限："+DateFormatter.format(item.getValueOrDefault("deadline", 0L)))

    }
}
