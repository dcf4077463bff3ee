// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): one conversation as the logged-in user sees it.
package com.tencent.imsdk.v2

/**
 * A conversation of the logged-in user at the time it was read: "c2c_<userID>" or
 * "group_<groupID>".
 */
class V2TIMConversation internal constructor(val conversationID: String, val type: Int) {
    /** The other user of a one-to-one conversation; empty for a group. */
    var userID: String = ""
        internal set
    /** The group of a group conversation; empty for one-to-one. */
    var groupID: String = ""
        internal set
    /** Remark, nickname or id of the other user; name or id of the group. */
    var showName: String = ""
        internal set
    var faceUrl: String = ""
        internal set
    /** Messages from others not yet read. */
    var unreadCount: Int = 0
        internal set
    var lastMessage: V2TIMMessage? = null
        internal set
    var draftText: String? = null
        internal set
    /** Time of the draft in seconds; 0 without a draft. */
    var draftTimestamp: Long = 0
        internal set
    var isPinned: Boolean = false
        internal set
    /** Unread messages that @-mention the logged-in user. */
    var groupAtInfoList: MutableList<V2TIMGroupAtInfo> = mutableListOf()
        internal set

    companion object {
        const val V2TIM_C2C = 1
        const val V2TIM_GROUP = 2
    }
}
