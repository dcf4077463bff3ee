// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): one message, made by V2TIMMessageManager.create*Message.
package com.tencent.imsdk.v2

/**
 * A message with exactly one element, of [elemType]; only that element's property is set
 * (reading another one throws, as a null element would in the SDK). The sender fields are filled
 * when the message is sent. [isSelf], [userID] and [friendRemark] are seen from the logged-in user.
 */
class V2TIMMessage internal constructor(val elemType: Int) {
    /** Id given when the message is sent. */
    var msgID: String = ""
        internal set

    /** Send time in seconds. */
    var timestamp: Long = 0
        internal set

    /** User id of the sender. */
    var sender: String = ""
        internal set

    /** Sender's nickname when it was sent. */
    var nickName: String = ""
        internal set

    /** Sender's name card in the group when it was sent. */
    var nameCard: String = ""
        internal set

    /** Sender's avatar url when it was sent. */
    var faceUrl: String = ""
        internal set

    /** Group of a group message; empty for a one-to-one message. */
    var groupID: String = ""
        internal set

    /** One of the V2TIM_MSG_STATUS_* values. */
    var status: Int = V2TIM_MSG_STATUS_SENDING
        internal set

    /** Users @-mentioned in a group message. */
    var groupAtUserList: MutableList<String> = mutableListOf()
        internal set

    /** Title and text for a notification; may be set before sending. */
    var offlinePushInfo: V2TIMOfflinePushInfo? = null

    /** Free text the app attaches to the message (TUIKit keeps the quoted message here). */
    var cloudCustomData: String = ""

    /** Receiving user of a one-to-one message. */
    internal var receiver: String = ""

    /** Order of the message in the service. */
    internal var seq: Long = 0

    /** True when the logged-in user sent it. */
    val isSelf: Boolean
        get() = sender == IMService.loginUser

    /** The other user of a one-to-one message; empty for a group message. */
    val userID: String
        get() = when {
            groupID.isNotEmpty() -> ""
            isSelf -> receiver
            else -> sender
        }

    /** The logged-in user's remark for the sender. */
    val friendRemark: String
        get() = IMService.remarkOf(sender)

    lateinit var textElem: V2TIMTextElem
        internal set
    lateinit var customElem: V2TIMCustomElem
        internal set
    lateinit var imageElem: V2TIMImageElem
        internal set
    lateinit var fileElem: V2TIMFileElem
        internal set
    lateinit var videoElem: V2TIMVideoElem
        internal set

    companion object {
        const val V2TIM_ELEM_TYPE_NONE = 0
        const val V2TIM_ELEM_TYPE_TEXT = 1
        const val V2TIM_ELEM_TYPE_CUSTOM = 2
        const val V2TIM_ELEM_TYPE_IMAGE = 3
        const val V2TIM_ELEM_TYPE_SOUND = 4
        const val V2TIM_ELEM_TYPE_VIDEO = 5
        const val V2TIM_ELEM_TYPE_FILE = 6

        const val V2TIM_MSG_STATUS_SENDING = 1
        const val V2TIM_MSG_STATUS_SEND_SUCC = 2
        const val V2TIM_MSG_STATUS_SEND_FAIL = 3
        const val V2TIM_MSG_STATUS_LOCAL_REVOKED = 6
    }
}
