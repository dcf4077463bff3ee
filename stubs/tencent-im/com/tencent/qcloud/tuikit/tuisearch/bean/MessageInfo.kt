// Stand-in for TUIKit's TUISearch (com.tencent.qcloud.tuikit.tuisearch): a message as search results show it.
package com.tencent.qcloud.tuikit.tuisearch.bean

import com.tencent.imsdk.v2.V2TIMMessage

/** A message with [extra], the text shown for it. */
class MessageInfo internal constructor(val timMessage: V2TIMMessage, val extra: Any?)
