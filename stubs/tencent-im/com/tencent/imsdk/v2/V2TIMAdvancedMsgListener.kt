// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): the listener for incoming messages.
package com.tencent.imsdk.v2

/**
 * Hears messages that reach the logged-in user from someone else, and revoked messages of the
 * logged-in user's conversations.
 */
abstract class V2TIMAdvancedMsgListener {
    /** A new message [msg] came in. */
    open fun onRecvNewMessage(msg: V2TIMMessage?) {}

    /** The message with [msgID] was revoked. */
    open fun onRecvMessageRevoked(msgID: String?) {}
}
