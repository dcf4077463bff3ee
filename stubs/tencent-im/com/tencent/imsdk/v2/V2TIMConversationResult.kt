// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): one page of conversations.
package com.tencent.imsdk.v2

/** One page of conversations; [nextSeq] asks for the next one while not [isFinished]. */
class V2TIMConversationResult internal constructor(
    val nextSeq: Long,
    val isFinished: Boolean,
    val conversationList: MutableList<V2TIMConversation>,
)
