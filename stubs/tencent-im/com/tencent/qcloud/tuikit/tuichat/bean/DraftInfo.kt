// Stand-in for TUIKit's TUIChat (com.tencent.qcloud.tuikit.tuichat): an unsent draft.
package com.tencent.qcloud.tuikit.tuichat.bean

/** Draft text of a chat and when it was saved (seconds). */
class DraftInfo {
    var draftText: String? = null
    var draftTime: Long = 0
}
