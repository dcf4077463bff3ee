/*
 * Stores the date picked in the popup on the activity, shows it in a year-month-day Chinese
 * format, and sets attendanceReady. It then re-evaluates the submit button, so the flag must be
 * set first.
 */
package app.classmanager.callback

import app.popup.DatePickerPopup
import app.time.DateFormatter
import com.telriro.teacher.ui.classManager.activity.AddClassCourseRecordActivity
import java.util.Date

internal class DatePickListener(
    private val activity: AddClassCourseRecordActivity
) : DatePickerPopup.DateSelectListener {
    override fun onDateSelected(currDate: Date) {
        activity.recordDate = currDate
        activity.dateView?.text = DateFormatter.format(currDate, "yyyy年MM月dd日")
        activity.attendanceReady = true
        AddClassCourseRecordActivity.updateSubmitEnabled(activity)
    }
}
