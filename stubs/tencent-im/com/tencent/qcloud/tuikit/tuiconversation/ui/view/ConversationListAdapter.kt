// Stand-in for TUIKit's TUIConversation (com.tencent.qcloud.tuikit.tuiconversation): the rows of the conversation list.
package com.tencent.qcloud.tuikit.tuiconversation.ui.view

import android.content.res.Resources
import android.graphics.Color
import android.graphics.Outline
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tencent.qcloud.tuicore.TUIConfig
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo
import com.tencent.qcloud.tuikit.tuiconversation.ui.interfaces.OnItemClickListener
import com.tencent.qcloud.tuikit.tuiconversation.ui.interfaces.OnItemLongClickListener
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The conversations, each as a row built in code: avatar, title and time on top, the last
 * message (or the draft) and the unread count below.
 */
class ConversationListAdapter : RecyclerView.Adapter<ConversationListAdapter.ConversationViewHolder>() {
    private val conversations = mutableListOf<ConversationInfo>()
    internal var topTextSize = 15
    internal var bottomTextSize = 13
    internal var dateTextSize = 11
    /** Corner radius of the avatars in pixels. */
    internal var avatarRadius = 0
    internal var onItemClickListener: OnItemClickListener? = null
    internal var onItemLongClickListener: OnItemLongClickListener? = null

    /** A row with its views. */
    class ConversationViewHolder(row: LinearLayout) : RecyclerView.ViewHolder(row) {
        val avatar = ImageView(row.context)
        val title = TextView(row.context)
        val time = TextView(row.context)
        val message = TextView(row.context)
        val unread = TextView(row.context)
    }

    /** Number of conversations shown. */
    val dataCount: Int get() = conversations.size

    /** Position of the conversation in the list, or -1. */
    fun getIndexInAdapter(info: ConversationInfo): Int = conversations.indexOfFirst { it.conversationId == info.conversationId }

    /** Redraws all rows. */
    fun onViewNeedRefresh() {
        notifyDataSetChanged()
    }

    /**
     * Shows [infos] in place of the rows shown: rows beyond the old count inserted, rows past the new
     * count removed, and then all rows shown reported changed (an empty range for an empty list).
     */
    internal fun setDataProvider(infos: List<ConversationInfo>) {
        val old = conversations.size
        conversations.clear()
        conversations.addAll(infos)
        if (infos.size > old) notifyItemRangeInserted(old, infos.size - old)
        if (old > infos.size) notifyItemRangeRemoved(infos.size, old - infos.size)
        notifyItemRangeChanged(0, infos.size)
    }

    internal fun addData(infos: List<ConversationInfo>) {
        val start = conversations.size
        conversations.addAll(infos)
        notifyItemRangeInserted(start, infos.size)
    }

    internal fun clear() {
        val count = conversations.size
        conversations.clear()
        notifyItemRangeRemoved(0, count)
    }

    override fun getItemCount() = conversations.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConversationViewHolder {
        val row = LinearLayout(parent.context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(dp(16), dp(10), dp(16), dp(10))
        }
        val holder = ConversationViewHolder(row)
        val lines = LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(12), 0, 0, 0)
            addView(LinearLayout(parent.context).apply {
                addView(holder.title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                addView(holder.time)
            })
            addView(LinearLayout(parent.context).apply {
                addView(holder.message, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                addView(holder.unread)
            })
        }
        holder.title.maxLines = 1
        holder.message.maxLines = 1
        holder.time.setTextColor(Color.GRAY)
        holder.message.setTextColor(Color.GRAY)
        holder.unread.setTextColor(Color.RED)
        holder.avatar.scaleType = ImageView.ScaleType.CENTER_CROP
        row.addView(holder.avatar, LinearLayout.LayoutParams(dp(48), dp(48)))
        row.addView(lines, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        return holder
    }

    override fun onBindViewHolder(holder: ConversationViewHolder, position: Int) {
        val info = conversations[position]
        holder.itemView.setBackgroundColor(if (info.isTop) Color.parseColor("#F5F6F9") else Color.TRANSPARENT)
        // Every row gets the default user or group image from TUIConfig. TUIKit's adapter differs:
        // it loads the conversation's own avatar, and for groups it shows an image composed from
        // member faces.
        holder.avatar.setImageResource(if (info.isGroup) TUIConfig.getDefaultGroupAvatarImage() else TUIConfig.getDefaultAvatarImage())
        val radius = avatarRadius.toFloat()
        holder.avatar.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
        holder.avatar.clipToOutline = radius > 0
        holder.title.text = info.title
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, topTextSize.toFloat())
        holder.time.text = if (info.lastMessageTime == 0L) "" else timeText(info.lastMessageTime)
        holder.time.setTextSize(TypedValue.COMPLEX_UNIT_SP, dateTextSize.toFloat())
        holder.message.text = info.draftText?.let { "[草稿] $it" } ?: info.lastMessageText
        holder.message.setTextSize(TypedValue.COMPLEX_UNIT_SP, bottomTextSize.toFloat())
        // Any count above zero is shown in full. TUIKit's unread badge differs: it caps large
        // counts, showing "99+".
        holder.unread.text = if (info.unRead > 0) info.unRead.toString() else ""
        holder.itemView.setOnClickListener { onItemClickListener?.onItemClick(it, holder.bindingAdapterPosition, info) }
        holder.itemView.setOnLongClickListener {
            onItemLongClickListener?.OnItemLongClick(it, info)
            true
        }
    }

    /** "HH:mm" today, "MM-dd" before. */
    private fun timeText(seconds: Long): String {
        val date = Date(seconds * 1000)
        val day = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        val pattern = if (day.format(date) == day.format(Date())) "HH:mm" else "MM-dd"
        return SimpleDateFormat(pattern, Locale.getDefault()).format(date)
    }

    private fun dp(value: Int) = (value * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
