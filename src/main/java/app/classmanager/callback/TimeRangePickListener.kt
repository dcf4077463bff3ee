/*
 * Writes a picked time range into the adapter item at the given position as zero-padded "HH:mm"
 * strings plus a whole-hour count. It then refreshes that row and asks the activity to recheck
 * whether submitting is allowed.
 */
package app.classmanager.callback

import app.popup.TimeRangePopup
import app.util2.putValue
import com.telriro.teacher.ui.classManager.activity.AddAbsenceMakeUpRecordActivity2
import java.util.Locale

class TimeRangePickListener(
    private val activity: AddAbsenceMakeUpRecordActivity2,
    private val position: Int
) : TimeRangePopup.TimeRangeListener {

    override fun onRangeSelected(startHour: Int, startMinute: Int, endHour: Int, endMinute: Int) {
        val adapter = activity.adapter
        val dataMap = adapter?.getItem(position)
        if (dataMap != null) {
            val startTimeText = String.format(Locale.CHINA, "%02d:%02d", startHour, startMinute)
            dataMap.putValue("startTimeStr", startTimeText)
            val endTimeText = String.format(Locale.CHINA, "%02d:%02d", endHour, endMinute)
            dataMap.putValue("endTimeStr", endTimeText)
            val startTotal = startHour * 60 + startMinute
            val endTotal = endHour * 60 + endMinute
            val diff = endTotal - startTotal
            // Any leftover minutes round the hours up: 09:00 to 10:30 gives diff 90, 90 / 60 = 1
            // with remainder 30, so classHours is 2, while 09:00 to 10:00 gives exactly 1.
            var classHours = diff / 60
            if (diff % 60 != 0) {
                classHours++
            }
            dataMap.putValue("classHours", classHours)
        }
        // The row refresh and the submit check run even when no item was found.
        adapter?.notifyItemChanged(position)
        activity.updateSubmitEnabled()
    }
}
