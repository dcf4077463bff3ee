/*
 * Restores a conversation's saved draft into the chat input once the IM SDK delivers the
 * conversation. A non-empty draftText and its draftTimestamp are copied into a new DraftInfo,
 * which is set on the ChatView's input layout; errors are ignored.
 */
package app.chat.callback2

import com.telriro.teacher.R
import com.telriro.teacher.ui.txIM.activity.UserConversationActivity
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tuikit.tuichat.bean.DraftInfo
import com.tencent.qcloud.tuikit.tuichat.ui.view.ChatView

class DraftLoadCallback2(
    private val activity: UserConversationActivity
) : V2TIMValueCallback<V2TIMConversation> {
    override fun onSuccess(v2TIMConversation: V2TIMConversation) {
        // Null and empty drafts both return here, so whatever draft the input layout already holds
        // is left untouched.
        if (v2TIMConversation.draftText == null || v2TIMConversation.draftText!!.isEmpty()) {
            return
        }
        val draftInfo = DraftInfo()
        draftInfo.draftText = v2TIMConversation.draftText
        draftInfo.draftTime = v2TIMConversation.draftTimestamp
        val chatLayout = activity.findViewById<ChatView>(R.id.chat_layout)
        chatLayout.inputLayout.draftInfo = draftInfo
    }
    override fun onError(code: Int, desc: String?) {}
}
