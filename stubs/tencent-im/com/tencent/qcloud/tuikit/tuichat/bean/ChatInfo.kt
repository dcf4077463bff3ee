// Stand-in for TUIKit's TUIChat (com.tencent.qcloud.tuikit.tuichat): who a chat is with.
package com.tencent.qcloud.tuikit.tuichat.bean

/**
 * The other side of a chat: a user ([TYPE_C2C], [id] is the user id) or a group ([TYPE_GROUP],
 * [id] is the group id), with the name shown in the chat's title.
 */
open class ChatInfo {
    var chatName: String? = null
    var id: String? = null
    var type: Int = TYPE_C2C
    /** Whether the conversation is pinned to the top of the list. */
    var isTopChat: Boolean = false

    companion object {
        const val TYPE_C2C = 1
        const val TYPE_GROUP = 2
    }
}
