/*
 * Passes a date range picked on the order income detail screen back to that screen and reloads its
 * list.
 */
package app.ui.listener

import app.dialog.DateRangePickerDialog
import com.telriro.teacher.ui.account.activity.OrderIncomeDetailActivity
import java.util.Date

/**
 * 订单收益明细的日期范围选择：记下起止时间（毫秒），再经下拉刷新从第一页重新加载。
 */
class OrderIncomeDateListener(private val activity: OrderIncomeDetailActivity) :
    DateRangePickerDialog.OnRangeSelectedListener {

    override fun onRangeSelected(start: Date, end: Date) {
        activity.beginTime = start.time
        activity.endTime = end.time
        // This runs after both bounds are stored, so the reload uses the new range.
        activity.refreshLayout?.autoRefresh()
    }
}
