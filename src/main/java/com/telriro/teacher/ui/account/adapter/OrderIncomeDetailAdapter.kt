/*
 * Renders order income entries with one of three layouts picked by each map's creaditedStatus,
 * which the init block registers under 1, -1 and 0. ItemTypeResolver turns that status into the
 * view type, and onItemViewHolderCreated adjusts each new type-0 holder once. convert then fills
 * the title, order time and price, adds the amount unless the status is -1, and adds the settle
 * time only when it is 0.
 */
package com.telriro.teacher.ui.account.adapter

import android.view.View
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import util.DateFormatter
import app.util2.getValueOrDefault
import app.util2.setVisible
import java.util.Locale

class OrderIncomeDetailAdapter(data: MutableList<Map<String, Any?>>) : BaseDelegateMultiAdapter<Map<String, Any?>, BaseViewHolder>(data) {

    init {
        setMultiTypeDelegate(ItemTypeResolver())
        getMultiTypeDelegate()?.apply {
            addItemType(1, R.layout.item_account_order_income)
            addItemType(-1, R.layout.item_account_order_back)
            addItemType(0, R.layout.item_account_order_reserve)
        }
    }

    class ItemTypeResolver : BaseMultiTypeDelegate<Map<String, Any?>>() {
        /**
         * The view type is the raw creaditedStatus with a default of 1, so it has to be one of the
         * keys registered in init.
         */
        override fun getItemType(data: List<Map<String, Any?>>, position: Int): Int {
            return (data[position].getValueOrDefault("creaditedStatus", 1))
        }

    }
    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {

        holder.setText(R.id.tv_title, item.getValueOrDefault("orderName", ""))
        holder.setText(R.id.tv_order_time, "订单时间："+DateFormatter.format(item.getValueOrDefault("createTime", 0L)))
        holder.setText(R.id.tv_price, String.format(Locale.CANADA,"¥ %.2f",item.getValueOrDefault("orderPrice", 0f)))
        val creaditedStatus = (item.getValueOrDefault("creaditedStatus", 1).toInt())

        if (creaditedStatus != -1) {
            holder.setText(R.id.tv_amount, String.format(Locale.CANADA,"¥ %.2f",item.getValueOrDefault("amount", 0f)))
        }


        if (creaditedStatus==0){
            holder.setText(R.id.tv_settle_time, "结算时间："+DateFormatter.format(item.getValueOrDefault("createTime", 0L)))
        }

    }

    /**
     * RecyclerView reuses holders only within their view type, so showing the settle-time view
     * once at creation keeps it visible for every type-0 row.
     */
    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        if (viewType == 0) {
            viewHolder.getViewOrNull<View>(R.id.tv_settle_time)?.setVisible(true)
        }
    }

}
