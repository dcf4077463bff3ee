/*
 * Loads the semester summary for a custom date range. It labels the level as a custom period and
 * passes both ends as yyyy-MM-dd strings.
 */
package app.classmanager.callback

import app.dialog.DateRangePickerDialog
import app.time.DateFormatter
import com.telriro.teacher.ui.classManager.activity.ClassSemesterSummaryActivity
import java.util.Date

class SummaryDateRangeListener(private val activity: ClassSemesterSummaryActivity) : DateRangePickerDialog.OnRangeSelectedListener {

    override fun onRangeSelected(startDate: Date, endDate: Date) {
        // 处理日期范围选择结果
        activity.levelName = "自定义时间段"

        // 格式化日期为字符串
        val startDateStr = DateFormatter.format(startDate, "yyyy-MM-dd")
        val endDateStr = DateFormatter.format(endDate, "yyyy-MM-dd")

        // Both bounds are passed exactly as picked, and their order is not checked.
        activity.loadSummary(startDateStr, endDateStr)
    }
}
