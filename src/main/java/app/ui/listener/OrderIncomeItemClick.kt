/*
 * One shared listener instance is used; the empty body means a tap on an income row does nothing.
 */
package app.ui.listener

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

/**
 * 订单收益明细列表的条目点击：明细只供查看，点击不做处理。
 */
object OrderIncomeItemClick : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
    }
}
