// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): an unread @-mention in a group conversation.
package com.tencent.imsdk.v2

/** An unread message, by [seq], that @-mentions the logged-in user. */
class V2TIMGroupAtInfo internal constructor(val seq: Long, val atType: Int) {
    companion object {
        const val TIM_AT_ME = 1
    }
}
