/*
 * Reloads the activity's exam records for the filter option picked at index i, passing its "iden"
 * value or -1 when missing; a null option list or entry stops it.
 */
package app.classmanager.callback

import app.callback.OnStringIntListener
import app.util2.getValueOrDefault
import com.telriro.teacher.ui.classManager.activity.StudentExamRecordActivity

class ExamRecordSelectListener(
    private val activity: StudentExamRecordActivity
) : OnStringIntListener {

    override fun onResult(label: String?, i: Int) {
        val filterOptions = activity.filterOptions
        if (filterOptions == null) {
            return
        }
        val item = filterOptions[i] ?: return
        activity.loadExamRecords(item.getValueOrDefault("iden", -1 as Int))
    }
}
