/*
 * Stores a picked score for one student row and updates that row's score text in place, without
 * rebinding the row.
 */
package app.classmanager.callback

import app.callback.OnStringIntListener
import com.telriro.teacher.R
import com.telriro.teacher.ui.classManager.activity.AddClassCourseRecordActivity
import com.telriro.teacher.view.customView.RTextView

internal class ScoreSelectListener(
    private val activity: AddClassCourseRecordActivity,
    private val position: Int,
    private val scores: ArrayList<String>
) : OnStringIntListener {
    override fun onResult(text: String?, index: Int) {
        val adapter = activity.studentAdapter
        (activity.studentAdapter
            ?.getItem(position) as HashMap<String, Any>?)?.put("score", scores[index])
        // getViewByPosition needs the adapter position, which counts the header, and gives a
        // result only for a row that is currently laid out.
        val tv = adapter?.getViewByPosition(
            position + (if (adapter.hasHeaderLayout()) 1 else 0), R.id.tv_work_score
        )
        // If the row is off screen or the view is another type, only the map changes. The row then
        // shows the score on its next bind.
        if (tv is RTextView) tv.text = scores[index]
    }
}
