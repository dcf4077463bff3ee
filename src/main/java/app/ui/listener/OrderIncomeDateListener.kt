package app.ui.listener

import app.dialog.DateRangePickerDialog
import com.telriro.teacher.ui.account.activity.OrderIncomeDetailActivity
import java.util.Date

/**
 * 订单收益明细的日期范围选择：记下起止时间（毫秒），再经下拉刷新从第一页重新加载。
 * 未给出的一端记为 0，请求中即不带这一端。
 */
class OrderIncomeDateListener(private val activity: OrderIncomeDetailActivity) :
    DateRangePickerDialog.OnRangeSelectedListener {

    override fun onRangeSelected(start: Date?, end: Date?) {
        activity.beginTime = start?.time ?: 0L
        activity.endTime = end?.time ?: 0L
        activity.refreshLayout?.autoRefresh()
    }
}
