/*
 * Watches the member search box. Every text change queues an ActionTask with the current text on
 * the worker pool. While text is present, the search icon is swapped for the clear button.
 */
package app.chat.callback2

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import app.export.TaskExecutor
import ui.action.ActionTask
import com.telriro.teacher.R
import com.telriro.teacher.ui.txIM.activity.GroupMemberSelectActivity

class SearchTextWatcher(private val activity: GroupMemberSelectActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // A task is queued on every change, including when the text becomes empty, so clearing the
        // box also runs an ActionTask.
        TaskExecutor.workerPool.execute(
            ActionTask(
                s.toString(),
                activity
            )
        )
        if (s.isNotEmpty()) {
            // The views are looked up nullably, so a layout without these icons is skipped
            // silently instead of crashing.
            if (activity.findViewById<ImageView?>(R.id.iv_icon_search)?.visibility == View.VISIBLE) {
                activity.findViewById<ImageView?>(R.id.iv_icon_search)?.visibility = View.GONE
            }
            activity.findViewById<ImageView?>(R.id.iv_clear_text)?.visibility = View.VISIBLE
        } else {
            activity.findViewById<ImageView?>(R.id.iv_icon_search)?.visibility = View.VISIBLE
            activity.findViewById<ImageView?>(R.id.iv_clear_text)?.visibility = View.GONE
        }
    }

    override fun afterTextChanged(s: Editable) {}
}
