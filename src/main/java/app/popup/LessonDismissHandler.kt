/*
 * One dismiss listener serves two popups, and the constructor used records which popup it holds as
 * $id 0 or 1. On dismiss both cases restore the window alpha to 1.0. For LessonPopup it also
 * disposes a subscription that is still active.
 */
package app.popup

import android.widget.PopupWindow
import app.lesson.LessonPopup
import app.util2.setWindowAlpha

class LessonDismissHandler : PopupWindow.OnDismissListener {
    val `$id`: Int
    val `$popup`: Any

    override fun onDismiss() {
        when (this.`$id`) {
            0 -> {
                val popup = `$popup` as DeletePopup
                setWindowAlpha(popup.context, 1.0f)
            }

            else -> {
                val popup = `$popup` as LessonPopup
                popup.context.setWindowAlpha(1.0f)
                // Checking isDisposed first skips a subscription that has already finished or been
                // cancelled.
                if (popup.disposable != null && !popup.disposable!!.isDisposed()) {
                    popup.disposable?.dispose()
                }
            }
        }
    }

    constructor(deletePopup: DeletePopup) {
        this.`$id` = 0
        this.`$popup` = deletePopup
    }

    constructor(lessonPopup: LessonPopup) {
        this.`$id` = 1
        this.`$popup` = lessonPopup
    }
}
