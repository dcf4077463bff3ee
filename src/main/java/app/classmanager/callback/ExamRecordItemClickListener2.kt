/*
 * Loads the exam records of the entry picked from a list, looked up by index in activity.records.
 */
package app.classmanager.callback

import app.callback.OnStringIntListener
import app.util2.getValueOrDefault
import com.telriro.teacher.ui.classManager.activity.ClassExamRecordListActivity

internal class ExamRecordItemClickListener2(
    private val activity: ClassExamRecordListActivity
) : OnStringIntListener {
    override fun onResult(text: String?, index: Int) {
        // A null list skips the load. An entry without "iden" passes -1 to loadRecords.
        activity.records?.get(index)?.let { item ->
            activity.loadRecords(item.getValueOrDefault("iden", -1))
        }
    }
}
