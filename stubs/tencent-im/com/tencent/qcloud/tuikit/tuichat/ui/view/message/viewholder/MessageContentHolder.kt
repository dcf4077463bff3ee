// Stand-in for TUIKit's TUIChat (com.tencent.qcloud.tuikit.tuichat): draws the content of one of the app's own message types.
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder

import android.view.View
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean

/**
 * Draws the bubble content of a custom message type registered with TUIChatService. The message
 * list builds the holder with its no-argument constructor, inflates [getVariableLayout] as
 * [itemView] and calls [layoutVariableViews].
 */
abstract class MessageContentHolder(view: View?) {
    /** The inflated content of the bubble. */
    lateinit var itemView: View
        internal set

    init {
        if (view != null) itemView = view
    }

    /** Layout resource of the bubble content. */
    abstract fun getVariableLayout(): Int

    /** Fills [itemView] for [msg] at [position]. */
    abstract fun layoutVariableViews(msg: TUIMessageBean, position: Int)
}
