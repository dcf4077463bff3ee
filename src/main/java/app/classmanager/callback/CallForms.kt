package app.classmanager.callback

import androidx.fragment.app.FragmentManager
import app.util2.getWheelItemText
import app.util2.showConfirmDialog
import com.contrarywind.view.WheelView
import com.telriro.teacher.ui.txIM.activity.GroupConversationActivity

/** The plain-call form of [WheelView.getWheelItemText]: the text of the wheel's item at [position]. */
fun getWheelItemText(wheel: WheelView, position: Int): String = wheel.getWheelItemText(position)

/**
 * The fragment confirm dialog of [FragmentManager.showConfirmDialog] under the argument names the
 * dispatchers of this package use: [msg] is the content, [cancelText] the left button, which only
 * closes it, and [confirmText] the right one, which runs [block].
 */
fun FragmentManager.showConfirmDialog(
    tag: String?,
    msg: String?,
    cancelText: String?,
    confirmText: String?,
    block: () -> Unit,
) = showConfirmDialog(tag, msg, cancelText, confirmText, listener = block)

/** The group of this conversation: the conversation id the screen was opened with, or "". */
val GroupConversationActivity.groupId: String
    get() = conversationId ?: ""
