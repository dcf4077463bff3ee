// Stand-in for TUIKit's TUISearch (com.tencent.qcloud.tuikit.tuisearch): turns SDK messages into search entries.
package com.tencent.qcloud.tuikit.tuisearch.util

import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageParser
import com.tencent.qcloud.tuikit.tuisearch.bean.MessageInfo

/**
 * Builds MessageInfo entries from SDK messages.
 */
object MessageInfoUtil {

    /** The entry for [timMessage], with the same text the chat shows for it in lists. */
    @JvmStatic
    fun createMessageInfo(timMessage: V2TIMMessage): MessageInfo? =
        MessageInfo(timMessage, ChatMessageParser.parseMessage(timMessage).extra)
}
