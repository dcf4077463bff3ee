/*
 * Stores a date picked in a popup in one adapter item as recordDate, in epoch milliseconds, and
 * then redraws that row.
 */
package app.classmanager.callback

import com.telriro.teacher.ui.classManager.activity.AddAbsenceMakeUpRecordActivity2
import app.popup.DatePickerPopup.DateSelectListener
import app.util2.putValue
import java.util.Date

/**
 * 日期发生改变
 */
class DateChangeListener(
    private val activity: AddAbsenceMakeUpRecordActivity2,
    private val position: Int
) : DateSelectListener {
    override fun onDateSelected(currDate: Date) {
        activity.adapter?.getItem(position)?.putValue("recordDate", currDate.time)
        // Header rows come first, so with one header, item 2 redraws row 3.
        activity.adapter?.let { it.notifyItemChanged(position + it.headerLayoutCount) }
    }
}
