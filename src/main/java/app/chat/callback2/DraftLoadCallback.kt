/*
 * Restores a conversation's saved draft and group @ info into a GroupConversationActivity once the
 * IM SDK returns the V2TIMConversation; a failed lookup is only logged.
 */
package app.chat.callback2

import android.util.Log
import com.telriro.teacher.R
import com.telriro.teacher.ui.txIM.activity.GroupConversationActivity
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tuikit.tuichat.bean.DraftInfo
import com.tencent.qcloud.tuikit.tuichat.ui.view.ChatView

class DraftLoadCallback(val activity: GroupConversationActivity) : V2TIMValueCallback<V2TIMConversation> {
    override fun onError(errorCode: Int, errorMessage: String?) {
        Log.d("NiceVideoPlayer","getConversation failed")
    }

    override fun onSuccess(conversation: V2TIMConversation) {
        // A null or empty draft leaves the input layout untouched; otherwise the draft text and
        // timestamp are wrapped in a DraftInfo for the chat_layout input.
        if (!conversation.draftText.isNullOrEmpty()) {
            val draftInfo = DraftInfo()
            draftInfo.draftText = conversation.draftText
            draftInfo.draftTime = conversation.draftTimestamp
            val chatLayout = activity.findViewById<ChatView>(R.id.chat_layout)
            chatLayout.inputLayout.draftInfo = draftInfo
        }
        // Skipped when the activity has no groupInfo yet.
        activity.groupInfo?.setAtInfoList(conversation.groupAtInfoList)
        activity.groupInfo?.setAtInfoList(conversation.groupAtInfoList)
    }
}
