/*
 * Dismiss listener shared by TimeRangePopup ($id 0), StudyReportPopup ($id 1) and
 * ConversationListFragment ($id 2), picked by constructor. Only the TimeRangePopup case touches
 * window alpha. The StudyReportPopup case tells its listener that select-all is off, and the
 * fragment case cancels a runnable still queued on the main-thread handler.
 */
package app.popup

import android.widget.PopupWindow
import app.util2.setWindowAlpha
import com.telriro.teacher.ui.txIM.fragment.ConversationListFragment
import com.telriro.teacher.utils.okhttp.OkHttpUtils

class TimeRangeDismissHandler : PopupWindow.OnDismissListener {
    val `$id`: Int
    val `$obj`: Any

    override fun onDismiss() {
        when (this.`$id`) {
            0 -> {
                val popup = `$obj` as TimeRangePopup
                setWindowAlpha(popup.context, 1.0f)
            }

            1 -> {
                val popup = `$obj` as StudyReportPopup
                val callback = popup.listener
                callback?.onSelectAllChanged(false)
            }

            else -> {
                val fragment = `$obj` as ConversationListFragment
                fragment.pendingRunnable?.let {
                    OkHttpUtils.postMainThread.removeCallbacks(it)
                    // Clearing the field after removal leaves no stale runnable for a later
                    // dismiss to cancel again.
                    fragment.pendingRunnable = null
                }
            }
        }
    }

    constructor(fragment: ConversationListFragment) {
        this.`$id` = 2
        this.`$obj` = fragment
    }

    constructor(timeRangePopup: TimeRangePopup) {
        this.`$id` = 0
        this.`$obj` = timeRangePopup
    }

    constructor(studyReportPopup: StudyReportPopup) {
        this.`$id` = 1
        this.`$obj` = studyReportPopup
    }
}
