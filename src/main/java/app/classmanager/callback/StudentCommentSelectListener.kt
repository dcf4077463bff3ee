/*
 * When a comment level is picked by index, stores its "iden" (default -1) and its "name" (default
 * empty) on the activity, then opens the add comment dialog with those values already set. A null
 * list or entry skips all of it.
 */
package app.classmanager.callback

import app.callback.OnStringIntListener
import app.util2.getValueOrDefault
import com.telriro.teacher.ui.classManager.activity.StudentCommentListActivity

class StudentCommentSelectListener(
    private val activity: StudentCommentListActivity
) : OnStringIntListener {

    override fun onResult(label: String?, i: Int) {
        val levels = activity.levels
        if (levels == null) {
            return
        }
        val item = levels[i] ?: return
        activity.levelIden = item.getValueOrDefault("iden", -1 as Int)
        activity.levelName = item.getValueOrDefault("name", "")
        activity.showAddCommentDialog()
    }
}
