// Stand-in for TUIKit's TUIChat (com.tencent.qcloud.tuikit.tuichat): the message list of a chat and its look.
package com.tencent.qcloud.tuikit.tuichat.ui.view.message

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.OnItemClickListener

/**
 * The list of a chat's messages (its adapter is a MessageAdapter), latest at the bottom, with the
 * look of its rows: bubbles, font sizes and colours (null: the default), avatar size and corner
 * radius (dp), which names and avatars show, and what taps do.
 */
class MessageRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    var leftBubble: Drawable? = null
    var rightBubble: Drawable? = null
    var nameFontSize: Int? = null
    var nameFontColor: Int? = null
    var chatTimeFontSize: Int? = null
    var chatTimeFontColor: Int? = null
    var chatContextFontSize: Int? = null
    var leftChatContentFontColor: Int? = null
    var rightChatContentFontColor: Int? = null
    var tipsMessageFontSize: Int? = null
    var tipsMessageFontColor: Int? = null

    internal var timeBubble: Drawable? = null
        private set
    internal var avatarSizeDp: IntArray? = null
        private set
    internal var avatarRadiusDp: Int = 0
        private set
    internal var leftNameShown: Int = View.VISIBLE
        private set
    internal var rightNameShown: Int = View.GONE
        private set
    internal var leftIconShown: Int = View.VISIBLE
        private set
    internal var itemClickListener: OnItemClickListener? = null
        private set

    init {
        layoutManager = LinearLayoutManager(context).apply { stackFromEnd = true }
    }

    /** Background of the time lines between messages. */
    fun setChatTimeBubble(bubble: Drawable?) {
        timeBubble = bubble
        redraw()
    }

    /** Avatar width and height in dp. */
    fun setAvatarSize(size: IntArray?) {
        avatarSizeDp = size
        redraw()
    }

    /** Avatar corner radius in dp. */
    fun setAvatarRadius(radius: Int) {
        avatarRadiusDp = radius
        redraw()
    }

    /** Visibility of the sender names of others' messages. */
    fun setLeftNameVisibility(visibility: Int) {
        leftNameShown = visibility
        redraw()
    }

    /** Visibility of the sender name of the user's own messages. */
    fun setRightNameVisibility(visibility: Int) {
        rightNameShown = visibility
        redraw()
    }

    /** Visibility of the avatars of others' messages. */
    fun setLeftIconVisibility(visibility: Int) {
        leftIconShown = visibility
        redraw()
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        itemClickListener = listener
    }

    private fun redraw() {
        adapter?.notifyDataSetChanged()
    }
}
