/*
 * Handles taps on the long-press popup built by ConversationMenuHandler. The tapped row index
 * picks the action from the fragment's popMenuActions, and the action runs with the saved adapter
 * position and conversation. The popup is then dismissed.
 */
package app.conversation.ui

import android.view.View
import android.widget.AdapterView
import com.telriro.teacher.ui.txIM.fragment.ConversationListFragment
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo

internal class PopMenuClickListener(
    private val fragment: ConversationListFragment,
    private val position: Int,
    private val conversationInfo: ConversationInfo,
) : AdapterView.OnItemClickListener {
    override fun onItemClick(
        parent: AdapterView<*>,
        view: View,
        index: Int,
        id: Long,
    ) {
        val action = fragment.popMenuActions[index]
        if (action?.actionClickListener != null) {
            action.actionClickListener.onActionClick(position, conversationInfo)
        }
        if (fragment.popupWindow != null) {
            fragment.popupWindow!!.dismiss()
        }
    }
}
