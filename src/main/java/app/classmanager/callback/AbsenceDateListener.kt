/*
 * Handles a date picked in the date popup: stores it on the activity, shows it as yyyy年MM月dd日,
 * marks the begin time as set and then refreshes the submit button.
 */
package app.classmanager.callback

import app.popup.DatePickerPopup
import app.time.DateFormatter
import com.telriro.teacher.ui.classManager.activity.AddAbsenceMakeUpRecordActivity
import java.util.Date

class AbsenceDateListener(private val activity: AddAbsenceMakeUpRecordActivity) : DatePickerPopup.DateSelectListener {
    override fun onDateSelected(currDate: Date) {
        activity.recordDate = currDate
        activity.dateTextView?.text = DateFormatter.format(currDate, "yyyy年MM月dd日")
        // 更新beginTimeSet状态并刷新提交按钮状态
        activity.beginTimeSet = true
        AddAbsenceMakeUpRecordActivity.updateSubmitButtonState(activity)
    }
}
