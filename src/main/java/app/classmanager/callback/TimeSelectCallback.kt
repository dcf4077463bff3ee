/*
 * Saves a picked start and end time on the activity both as "HH:mm" text and as raw hours and
 * minutes. It shows the text in both fields and then checks the submit button again.
 */
package app.classmanager.callback

import app.popup.TimeRangePopup
import com.telriro.teacher.ui.classManager.activity.AddAbsenceMakeUpRecordActivity
import java.util.Locale

//选择起止时间回调

class TimeSelectCallback(private val activity: AddAbsenceMakeUpRecordActivity):TimeRangePopup.TimeRangeListener {
    override fun onRangeSelected(startHour: Int, startMinute: Int, endHour: Int, endMinute: Int) {
        // Zero-padded to two digits, so 9 and 5 give "09:05".
        activity.beginTime = String.format(Locale.CHINA,"%02d:%02d", startHour, startMinute)
        activity.endTime = String.format(Locale.CHINA,"%02d:%02d", endHour, endMinute)
        activity.beginHour = startHour
        activity.beginMinute = startMinute
        activity.endHour = endHour
        activity.endMinute = endMinute
        activity.beginTimeTextView?.setText(activity.beginTime)
        activity.endTimeTextView?.setText(activity.endTime)
        // The flag is set before the submit check so the check counts the end time as chosen.
        activity.endTimeSet = true
        AddAbsenceMakeUpRecordActivity.updateSubmitButtonState(activity)
    }
}
