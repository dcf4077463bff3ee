// Stand-in for TUIKit's TUIChat (com.tencent.qcloud.tuikit.tuichat): what the app does on taps in the message list.
package com.tencent.qcloud.tuikit.tuichat.ui.interfaces

import android.view.View
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean

/**
 * Taps in the message list, each with the row's position and message. The app overrides the ones
 * it needs.
 */
abstract class OnItemClickListener {
    /** A message bubble (other than text) was long-pressed. */
    open fun onMessageLongClick(view: View, position: Int, messageInfo: TUIMessageBean) {}

    /** A sender's avatar was tapped. */
    open fun onUserIconClick(view: View, position: Int, messageInfo: TUIMessageBean) {}

    /** A sender's avatar was long-pressed. */
    open fun onUserIconLongClick(view: View?, position: Int, messageInfo: TUIMessageBean?) {}

    /** The notice of the user's own revoked text message was tapped to edit it again. */
    open fun onReEditRevokeMessage(view: View?, position: Int, messageInfo: TUIMessageBean?) {}

    /** A word of a text message was selected by a long press. */
    open fun onTextSelected(view: View?, position: Int, messageInfo: TUIMessageBean?) {}
}
