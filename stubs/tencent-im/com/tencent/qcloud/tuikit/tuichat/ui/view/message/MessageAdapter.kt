// Stand-in for TUIKit's TUIChat (com.tencent.qcloud.tuikit.tuichat): the rows of a chat's message list.
package com.tencent.qcloud.tuikit.tuichat.ui.view.message

import android.content.res.Resources
import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.qcloud.tuicore.TUIConfig
import com.tencent.qcloud.tuikit.tuichat.TUIChatService
import com.tencent.qcloud.tuikit.tuichat.bean.message.FileMessageBean
import com.tencent.qcloud.tuikit.tuichat.bean.message.ImageMessageBean
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean
import com.tencent.qcloud.tuikit.tuichat.bean.message.TextMessageBean
import com.tencent.qcloud.tuikit.tuichat.bean.message.VideoMessageBean
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.MessageContentHolder
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The messages of a chat, oldest first, each drawn as a row built in code: a time line when five
 * minutes passed since the one before, then the avatar, the sender name and the bubble (others'
 * messages on the left, the user's own on the right), or a notice for a revoked message. The look
 * and the tap handler come from the MessageRecyclerView the adapter is in.
 */
class MessageAdapter : RecyclerView.Adapter<MessageAdapter.MessageViewHolder>() {
    private val messages = mutableListOf<TUIMessageBean>()
    private var list: MessageRecyclerView? = null

    /** A row; its views are rebuilt on each bind. */
    class MessageViewHolder(val row: LinearLayout) : RecyclerView.ViewHolder(row)

    /** Position of [message] in the list, or -1. */
    fun getMessagePosition(message: TUIMessageBean): Int =
        messages.indexOfFirst { it.v2TIMMessage === message.v2TIMMessage }

    /** Takes the row at [position] out of the list. */
    fun removeItem(position: Int) {
        if (position !in messages.indices) return
        messages.removeAt(position)
        notifyItemRemoved(position)
    }

    internal fun setMessages(beans: List<TUIMessageBean>) {
        messages.clear()
        messages.addAll(beans)
        notifyDataSetChanged()
        list?.scrollToPosition(messages.size - 1)
    }

    internal fun addMessage(bean: TUIMessageBean) {
        messages.add(bean)
        notifyItemInserted(messages.size - 1)
        list?.scrollToPosition(messages.size - 1)
    }

    /** Redraws the message with [msgID], e.g. after it was revoked. */
    internal fun refreshMessage(msgID: String?) {
        val position = messages.indexOfFirst { it.v2TIMMessage.msgID == msgID }
        if (position >= 0) notifyItemChanged(position)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        list = recyclerView as? MessageRecyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        list = null
    }

    override fun getItemCount() = messages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder =
        MessageViewHolder(LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(dp(8), dp(4), dp(8), dp(4))
        })

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val row = holder.row
        row.removeAllViews()
        val bean = messages[position]
        val message = bean.v2TIMMessage
        if (position == 0 || message.timestamp - messages[position - 1].messageTime >= 5 * 60) {
            row.addView(timeLine(row, message.timestamp))
        }
        if (bean.status == V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED) {
            row.addView(revokedNotice(row, holder, bean))
        } else {
            row.addView(messageLine(row, holder, bean))
        }
    }

    private fun timeLine(row: View, timestamp: Long) = TextView(row.context).apply {
        text = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(timestamp * 1000))
        gravity = Gravity.CENTER
        list?.chatTimeFontSize?.let { setTextSize(TypedValue.COMPLEX_UNIT_SP, it.toFloat()) }
        list?.chatTimeFontColor?.let { setTextColor(it) }
        background = list?.timeBubble?.let(::copyOf)
    }

    private fun revokedNotice(row: View, holder: MessageViewHolder, bean: TUIMessageBean) = TextView(row.context).apply {
        val reEdit = bean.isSelf && bean is TextMessageBean
        text = when {
            reEdit -> "你撤回了一条消息 重新编辑"
            bean.isSelf -> "你撤回了一条消息"
            else -> "\"${displayName(bean)}\"撤回了一条消息"
        }
        gravity = Gravity.CENTER
        list?.tipsMessageFontSize?.let { setTextSize(TypedValue.COMPLEX_UNIT_SP, it.toFloat()) }
        list?.tipsMessageFontColor?.let { setTextColor(it) }
        if (reEdit) setOnClickListener { list?.itemClickListener?.onReEditRevokeMessage(it, holder.bindingAdapterPosition, bean) }
    }

    private fun messageLine(row: View, holder: MessageViewHolder, bean: TUIMessageBean): View {
        val context = row.context
        val self = bean.isSelf
        val line = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = if (self) Gravity.END else Gravity.START
        }
        val avatar = avatar(row, holder, bean)
        val column = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = if (self) Gravity.END else Gravity.START
            setPadding(dp(6), 0, dp(6), 0)
        }
        column.addView(TextView(context).apply {
            text = displayName(bean)
            visibility = (if (self) list?.rightNameShown else list?.leftNameShown) ?: View.VISIBLE
            list?.nameFontSize?.let { setTextSize(TypedValue.COMPLEX_UNIT_SP, it.toFloat()) }
            list?.nameFontColor?.let { setTextColor(it) }
        })
        val bubble = FrameLayout(context).apply {
            background = (if (self) list?.rightBubble else list?.leftBubble)?.let(::copyOf)
            setPadding(dp(10), dp(8), dp(10), dp(8))
            addView(content(this, holder, bean))
            setOnLongClickListener {
                list?.itemClickListener?.onMessageLongClick(it, holder.bindingAdapterPosition, bean)
                true
            }
        }
        column.addView(bubble)
        bean.replyPreview?.let { reply ->
            column.addView(TextView(context).apply {
                text = "「${reply.messageSender}: ${reply.messageAbstract}」"
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                setTextColor(Color.GRAY)
            })
        }
        if (self) {
            if (bean.status == V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL) {
                line.addView(TextView(context).apply {
                    text = "!"
                    setTextColor(Color.RED)
                    contentDescription = "发送失败"
                })
            }
            line.addView(column)
            line.addView(avatar)
        } else {
            avatar.visibility = list?.leftIconShown ?: View.VISIBLE
            line.addView(avatar)
            line.addView(column)
        }
        return line
    }

    private fun avatar(row: View, holder: MessageViewHolder, bean: TUIMessageBean) = ImageView(row.context).apply {
        val size = list?.avatarSizeDp
        layoutParams = LinearLayout.LayoutParams(dp(size?.getOrNull(0) ?: 40), dp(size?.getOrNull(1) ?: 40))
        scaleType = ImageView.ScaleType.CENTER_CROP
        // Every avatar gets the default image from TUIConfig in this stub, whoever sent the
        // message; TUIKit loads the sender's own avatar picture and falls back to the default only
        // when there is none.
        setImageResource(TUIConfig.getDefaultAvatarImage())
        val radius = dp(list?.avatarRadiusDp ?: 0).toFloat()
        if (radius > 0) {
            outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setRoundRect(0, 0, view.width, view.height, radius)
                }
            }
            clipToOutline = true
        }
        setOnClickListener { list?.itemClickListener?.onUserIconClick(it, holder.bindingAdapterPosition, bean) }
        setOnLongClickListener {
            list?.itemClickListener?.onUserIconLongClick(it, holder.bindingAdapterPosition, bean)
            true
        }
    }

    /** The bubble's content for the kind of message. */
    private fun content(bubble: ViewGroup, holder: MessageViewHolder, bean: TUIMessageBean): View {
        val context = bubble.context
        return when (bean) {
            is TextMessageBean -> textContent(bubble, holder, bean)
            is ImageMessageBean -> ImageView(context).apply {
                layoutParams = FrameLayout.LayoutParams(dp(120), dp(120))
                scaleType = ImageView.ScaleType.CENTER_CROP
                // Only an image that is already on the device is drawn in this stub, and any other
                // image shows as a grey square; TUIKit's image bubble downloads the image from its
                // urls when it isn't on the device.
                if (bean.dataPath.isNotEmpty()) setImageURI(Uri.fromFile(File(bean.dataPath))) else setBackgroundColor(Color.LTGRAY)
            }
            is FileMessageBean -> plainContent(bubble, bean, "[文件] ${bean.fileName}")
            is VideoMessageBean -> plainContent(bubble, bean, "[视频] %d:%02d".format(bean.duration / 60, bean.duration % 60))
            else -> customContent(bubble, bean, holder.bindingAdapterPosition) ?: plainContent(bubble, bean, bean.extra?.toString() ?: "")
        }
    }

    private fun plainContent(bubble: View, bean: TUIMessageBean, text: String) = TextView(bubble.context).apply {
        this.text = text
        list?.chatContextFontSize?.let { setTextSize(TypedValue.COMPLEX_UNIT_SP, it.toFloat()) }
        (if (bean.isSelf) list?.rightChatContentFontColor else list?.leftChatContentFontColor)?.let { setTextColor(it) }
    }

    /** A text bubble: a long press selects the word pressed and reports the selection. */
    private fun textContent(bubble: View, holder: MessageViewHolder, bean: TextMessageBean): TextView {
        val textView = plainContent(bubble, bean, bean.text)
        val helper = SelectTextHelper(textView) {
            list?.itemClickListener?.onTextSelected(textView, holder.bindingAdapterPosition, bean)
        }
        textView.setOnTouchListener { v, event -> SelectTextHelper.onTextTouch(helper, v, event) }
        textView.setOnClickListener { SelectTextHelper.onTextClick(helper, it) }
        textView.setOnLongClickListener {
            helper.selectWordAtTouch()
            true
        }
        return textView
    }

    /** The content drawn by the holder registered for the bean's class, or null when there is none. */
    private fun customContent(bubble: ViewGroup, bean: TUIMessageBean, position: Int): View? {
        val holderClass = TUIChatService.getInstance().getViewHolderClass(bean.javaClass) ?: return null
        val holder: MessageContentHolder = holderClass.getConstructor(View::class.java).newInstance(FrameLayout(bubble.context))
        LayoutInflater.from(bubble.context).inflate(holder.getVariableLayout(), holder.itemView as ViewGroup, true)
        holder.layoutVariableViews(bean, position)
        return holder.itemView
    }

    private fun displayName(bean: TUIMessageBean) = bean.nameCard.ifEmpty { bean.nickName }.ifEmpty { bean.sender }

    /** A drawable of its own for one view, as one drawable can't be the background of several. */
    private fun copyOf(drawable: Drawable): Drawable = drawable.constantState?.newDrawable()?.mutate() ?: drawable

    private fun dp(value: Int) = (value * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
