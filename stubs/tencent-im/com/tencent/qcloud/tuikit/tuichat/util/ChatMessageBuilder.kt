// Stand-in for TUIKit's TUIChat (com.tencent.qcloud.tuikit.tuichat): builds what the input bar attaches to a message.
package com.tencent.qcloud.tuikit.tuichat.util

import com.tencent.qcloud.tuikit.tuichat.bean.ReplyPreviewBean
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean

/**
 * Builds the parts the input bar attaches to a message it sends.
 */
object ChatMessageBuilder {

    /**
     * The preview of [message] for a reply: its id, text, sender name (name card, nickname or id)
     * and, as root, the first message of its thread. Clearing the root makes it a quote.
     */
    @JvmStatic
    fun buildReplyPreviewBean(message: TUIMessageBean): ReplyPreviewBean = ReplyPreviewBean().apply {
        messageID = message.v2TIMMessage.msgID
        messageAbstract = message.extra?.toString() ?: ""
        messageSender = message.nameCard.ifEmpty { message.nickName }.ifEmpty { message.sender }
        messageType = message.msgType
        messageRootID = message.replyPreview?.messageRootID ?: message.v2TIMMessage.msgID
    }
}
