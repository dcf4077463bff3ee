/*
 * Loads the works records of the entry picked from a list, found by index in activity.filterList.
 */
package app.classmanager.callback

import app.callback.OnStringIntListener
import app.util2.getValueOrDefault
import com.telriro.teacher.ui.classManager.activity.StudentWorksRecordActivity

internal class WorksRecordItemClickListener(
    private val activity: StudentWorksRecordActivity
) : OnStringIntListener {
    override fun onResult(text: String?, index: Int) {
        activity.filterList?.get(index)?.let { item ->
            val iden = item.getValueOrDefault("iden", -1)
            activity.loadRecords(iden)
        }
    }
}
