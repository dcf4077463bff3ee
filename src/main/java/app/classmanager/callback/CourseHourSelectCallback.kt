/*
 * Shows the chosen course-hour label and keeps its bare number on the activity, falling back to
 * 1课时 when nothing is returned.
 */
package app.classmanager.callback

import app.listener.OnSelectListener
import com.telriro.teacher.ui.classManager.activity.AddAbsenceMakeUpRecordActivity
import kotlin.text.removeSuffix

class CourseHourSelectCallback(private val activity: AddAbsenceMakeUpRecordActivity) :
    OnSelectListener {
    override fun onResult(result: String?, index: Int) {
        val text = result ?: "1课时"
        activity.classHoursTextView?.text = text
        // Stripping the suffix turns "2课时" into "2". A label without the suffix is stored
        // unchanged.
        activity.classHours = text.removeSuffix("课时")
    }
}
