/*
 * Applies a picked time range to the activity. It stores the hours and minutes both as text and as
 * numbers, shows the text, sets contentReady, and re-evaluates the submit button.
 */
package app.classmanager.callback

import app.popup.TimeRangePopup
import com.telriro.teacher.ui.classManager.activity.AddClassCourseRecordActivity
import java.util.Locale

internal class TimePickListener(
    private val activity: AddClassCourseRecordActivity
) : TimeRangePopup.TimeRangeListener {
    override fun onRangeSelected(startHour: Int, startMinute: Int, endHour: Int, endMinute: Int) {
        // Zero-padded to two digits, so 9 and 5 give "09:05".
        activity.beginTime = String.format(Locale.CHINA, "%02d:%02d", startHour, startMinute)
        activity.endTime = String.format(Locale.CHINA, "%02d:%02d", endHour, endMinute)
        activity.startHour = startHour; activity.startMinute = startMinute
        activity.endHour = endHour; activity.endMinute = endMinute
        activity.startTimeView?.text = activity.beginTime
        activity.endTimeView?.text = activity.endTime
        // The flag is set before updateSubmitEnabled, so the new range counts.
        activity.contentReady = true
        AddClassCourseRecordActivity.updateSubmitEnabled(activity)
    }
}
