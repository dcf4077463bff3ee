// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): the listener for conversation list changes.
package com.tencent.imsdk.v2

/**
 * Hears changes of the logged-in user's conversations (new messages, drafts, pins, reads,
 * deletions, group changes).
 */
abstract class V2TIMConversationListener {
    /** The conversations changed; [conversationList] is the whole current list. */
    open fun onConversationChanged(conversationList: MutableList<V2TIMConversation>?) {}
}
