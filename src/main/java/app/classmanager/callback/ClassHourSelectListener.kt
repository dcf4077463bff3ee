/*
 * Shows the picked class-hour label and stores only its number in the activity. A null pick falls
 * back to the first label.
 */
package app.classmanager.callback

import app.callback.OnStringIntListener
import com.telriro.teacher.ui.classManager.activity.AddClassCourseRecordActivity

internal class ClassHourSelectListener(
    private val activity: AddClassCourseRecordActivity
) : OnStringIntListener {
    override fun onResult(text: String?, index: Int) {
        val selected = text ?: "1课时"
        activity.classHoursView?.text = selected
        // For example, "2课时" becomes "2". Text without that suffix is stored unchanged.
        activity.classHours = selected.removeSuffix("课时")
    }
}
