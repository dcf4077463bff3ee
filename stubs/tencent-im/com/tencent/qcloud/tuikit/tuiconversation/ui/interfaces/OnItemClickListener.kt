// Stand-in for TUIKit's TUIConversation (com.tencent.qcloud.tuikit.tuiconversation): a tap on a conversation.
package com.tencent.qcloud.tuikit.tuiconversation.ui.interfaces

import android.view.View
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo

/** A conversation row was tapped. */
interface OnItemClickListener {
    fun onItemClick(view: View?, position: Int, conversationInfo: ConversationInfo)
}
