// Stand-in for TUIKit's TUIChat (com.tencent.qcloud.tuikit.tuichat): draws the content of one of the app's own message types.
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder

import android.view.View
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean

/**
 * Draws the bubble content of a custom message type registered with TUIChatService. The message
 * list builds the holder with its item view, inflates [getVariableLayout] into it and calls
 * [layoutVariableViews].
 */
abstract class MessageContentHolder(val itemView: View) {
    /** Layout resource of the bubble content. */
    abstract fun getVariableLayout(): Int

    /** Fills [itemView] for [msg] at [position]. */
    abstract fun layoutVariableViews(msg: TUIMessageBean, position: Int)
}
