// Stand-in for TUIKit's TUIConversation (com.tencent.qcloud.tuikit.tuiconversation): a long press on a conversation.
package com.tencent.qcloud.tuikit.tuiconversation.ui.interfaces

import android.view.View
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo

/** A conversation row was long-pressed. */
interface OnItemLongClickListener {
    fun OnItemLongClick(view: View, conversationInfo: ConversationInfo)
}
