// Stand-in for TUIKit's TUIConversation (com.tencent.qcloud.tuikit.tuiconversation): one row of the conversation list.
package com.tencent.qcloud.tuikit.tuiconversation.bean

/**
 * A conversation as the list shows it: [id] is the other user's or the group's id,
 * [conversationId] the SDK's "c2c_..." / "group_..." id.
 */
class ConversationInfo {
    var id: String = ""
    var conversationId: String = ""
    var title: String = ""
    var isGroup: Boolean = false
    /** Pinned to the top of the list. */
    var isTop: Boolean = false
    /** Text of the last message. */
    var lastMessageText: String = ""
    /** Time of the last message or the draft, in seconds. */
    var lastMessageTime: Long = 0
    var draftText: String? = null
    var unRead: Int = 0
}
