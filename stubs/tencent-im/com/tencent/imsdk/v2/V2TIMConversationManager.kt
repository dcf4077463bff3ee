// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): the logged-in user's conversations.
package com.tencent.imsdk.v2

import com.tencent.imsdk.v2.V2TIMManager.Companion.notLoggedIn

/**
 * Conversations of the logged-in user, on the in-memory IMService.
 */
class V2TIMConversationManager private constructor() {
    private val listeners = mutableListOf<V2TIMConversationListener>()

    fun addConversationListener(listener: V2TIMConversationListener?) {
        if (listener != null && listener !in listeners) listeners += listener
    }

    fun removeConversationListener(listener: V2TIMConversationListener?) {
        listeners.remove(listener)
    }

    /** Up to [count] conversations from position [nextSeq], pinned first, then the latest first. */
    fun getConversationList(nextSeq: Long, count: Int, callback: V2TIMValueCallback<V2TIMConversationResult>?) {
        val me = IMService.loginUser ?: return notLoggedIn(callback)
        val all = IMService.conversations(me)
        val from = nextSeq.coerceIn(0, all.size.toLong()).toInt()
        val to = (from.toLong() + count).coerceAtMost(all.size.toLong()).toInt()
        callback?.onSuccess(V2TIMConversationResult(to.toLong(), to == all.size, all.subList(from, to).toMutableList()))
    }

    /** One conversation, "c2c_<userID>" or "group_<groupID>". */
    fun getConversation(conversationID: String?, callback: V2TIMValueCallback<V2TIMConversation>?) {
        val me = IMService.loginUser ?: return notLoggedIn(callback)
        val conversation = conversationID?.let { IMService.conversation(me, it) }
        if (conversation != null) callback?.onSuccess(conversation)
        else callback?.onError(IMService.ERR_INVALID_PARAMETERS, "no conversation $conversationID")
    }

    /** Removes a conversation and its messages from the list, until a new message comes. */
    fun deleteConversation(conversationID: String, callback: V2TIMCallback?) {
        val me = IMService.loginUser ?: return notLoggedIn(callback)
        IMService.deleteConversation(me, conversationID)
        callback?.onSuccess()
    }

    /** Keeps [draftText] as the conversation's draft; null or empty removes it. */
    fun setConversationDraft(conversationID: String, draftText: String?, callback: V2TIMCallback?) {
        val me = IMService.loginUser ?: return notLoggedIn(callback)
        IMService.setDraft(me, conversationID, draftText)
        callback?.onSuccess()
    }

    fun pinConversation(conversationID: String, isPinned: Boolean, callback: V2TIMCallback?) {
        val me = IMService.loginUser ?: return notLoggedIn(callback)
        IMService.pin(me, conversationID, isPinned)
        callback?.onSuccess()
    }

    /** Unread messages of all the logged-in user's conversations. */
    fun getTotalUnreadMessageCount(callback: V2TIMValueCallback<Long>?) {
        val me = IMService.loginUser ?: return notLoggedIn(callback)
        callback?.onSuccess(IMService.conversations(me).sumOf { it.unreadCount.toLong() })
    }

    internal fun dispatchChanged(conversations: MutableList<V2TIMConversation>) {
        listeners.toList().forEach { it.onConversationChanged(conversations) }
    }

    internal companion object {
        val instance = V2TIMConversationManager()
    }
}
