// Stand-in for TUIKit's TUIChat (com.tencent.qcloud.tuikit.tuichat): one message as the chat shows it.
package com.tencent.qcloud.tuikit.tuichat.bean.message

import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.qcloud.tuikit.tuichat.bean.ReplyPreviewBean

/**
 * A message as the chat shows it. A subclass per kind of message reads its part of the
 * [v2TIMMessage] in [onProcessMessage] and says how the conversation list shows it in
 * [onGetDisplayString]. [extra] is the text shown for the message in lists and notifications:
 * set by [onProcessMessage], or else the display string.
 */
open class TUIMessageBean {
    lateinit var v2TIMMessage: V2TIMMessage
        private set

    /** Text shown for the message in lists and notifications. */
    var extra: Any? = null

    /** The message this one quotes or replies to. */
    var replyPreview: ReplyPreviewBean? = null
        internal set

    /** The V2TIM_ELEM_TYPE_* of the message. */
    val msgType: Int get() = v2TIMMessage.elemType
    val sender: String get() = v2TIMMessage.sender
    val nickName: String get() = v2TIMMessage.nickName
    val nameCard: String get() = v2TIMMessage.nameCard
    val isSelf: Boolean get() = v2TIMMessage.isSelf
    val isGroup: Boolean get() = v2TIMMessage.groupID.isNotEmpty()
    /** Send time in seconds. */
    val messageTime: Long get() = v2TIMMessage.timestamp
    /** The V2TIM_MSG_STATUS_* of the message. */
    val status: Int get() = v2TIMMessage.status

    /** Binds the bean to its message and reads it. */
    internal fun setCommonAttribute(message: V2TIMMessage) {
        v2TIMMessage = message
        replyPreview = ReplyPreviewBean.fromCloudCustomData(message.cloudCustomData)
        onProcessMessage(message)
        if (extra == null) extra = onGetDisplayString()
    }

    /** Reads the kind's own part of the message. */
    open fun onProcessMessage(v2TIMMessage: V2TIMMessage?) {}

    /** How the conversation list shows the message. */
    open fun onGetDisplayString(): String = "[自定义消息]"
}
