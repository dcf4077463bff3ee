/*
 * Opens the course records of the level picked from a list. It uses the index of the pick and not
 * the text.
 */
package app.classmanager.callback

import app.callback.OnStringIntListener
import app.util2.getValueOrDefault
import com.telriro.teacher.ui.classManager.activity.ClassCourseRecordActivity

internal class ClassRecordItemClickListener(
    private val activity: ClassCourseRecordActivity
) : OnStringIntListener {
    override fun onResult(text: String?, index: Int) {
        // The index must match the order of activity.levels. A null list skips the load, and an
        // item missing "iden" passes -1.
        activity.levels?.get(index)?.let { item ->
            ClassCourseRecordActivity.loadRecords(activity, item.getValueOrDefault("iden", -1))
        }
    }
}
