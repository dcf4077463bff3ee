/*
 * Binds each withdrawal record map into an item_account_withdrawal row. convert writes the apply
 * time, amount and destination account. It then styles the tv_result badge and toggles the
 * arrival-time line from resultStatus, and shows the fail reason only when it is non-empty.
 */
package com.telriro.teacher.ui.account.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.view.customView.RTextView
import util.DateFormatter
import app.util2.getValueOrDefault
import app.util2.setTextColorRes
import app.util2.setVisible
import java.util.Locale

class WithdrawalDetailRcvAdapter(data: MutableList<Map<String, Any?>>) :
    BaseQuickAdapter<Map<String, Any?>, BaseViewHolder>(R.layout.item_account_withdrawal, data) {
    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {

        // The apply time passes an explicit pattern down to seconds; the other times use
        // DateFormatter's one-argument form.
        holder.setText(R.id.tv_apply_time, "申请时间：${DateFormatter.format(item.getValueOrDefault("createTime", 0L),"yyyy-MM-dd HH:mm:ss")}")

        // Locale.CHINA keeps a period as the decimal separator, so an amount of 100 shows as
        // "¥100.00".
        holder.setText(R.id.tv_withdrawal_amount, String.format(Locale.CHINA,"¥%.2f",item.getValueOrDefault("amount", 0.0F)))
        holder.setText(R.id.tv_withdrawal_account, "到账账户：${item.getValueOrDefault("accountAddress", "")}（支付宝）")


        val tvReachedAccount = holder.getViewOrNull<TextView>(R.id.tv_reached_account)
        val tvResult = holder.getViewOrNull<RTextView>(R.id.tv_result)

        // A missing status defaults to -1, the failed case. 0 is success, with the arrival time
        // taken from resultUpdateTime, and 1 is in progress. Only success shows the arrival line.
        when (item.getValueOrDefault("resultStatus", -1)) {
            -1 -> {
                holder.setText(R.id.tv_result,"提现失败")
                tvResult?.setBackgroundColorNormal(Color.parseColor("#FFE0EE"))
                tvResult?.setTextColorRes(R.color.text_red)

                tvReachedAccount?.setVisible(false)
            }
            0 -> {
                holder.setText(R.id.tv_result,"提现成功")
                tvResult?.setBackgroundColorNormal(Color.parseColor("#DCFFF0"))
                tvResult?.setTextColorRes(R.color.text_green)


                holder.setText(R.id.tv_reached_account, "到账时间：${DateFormatter.format(item.getValueOrDefault("resultUpdateTime", 0L))}")
                tvReachedAccount?.setVisible(true)

            }
            1 ->{
                holder.setText(R.id.tv_result,"提现中")
                tvResult?.setBackgroundColorNormal(Color.parseColor("#FFE6BB"))
                tvResult?.setTextColorRes(R.color.text_orange)

                tvReachedAccount?.setVisible(false)
            }
        }


        val failDesc = item.getValueOrDefault("failDesc", "")

        // Both branches set visibility, so a recycled row from a failed withdrawal does not keep
        // its reason shown.
        if (failDesc.isNotEmpty()) {
            holder.setText(R.id.tv_fail_reason,failDesc)
            holder.getViewOrNull<View>(R.id.tv_fail_reason)?.setVisible(true)
        }else {
            holder.getViewOrNull<View>(R.id.tv_fail_reason)?.setVisible(false)
        }

    }
}
