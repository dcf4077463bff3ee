// Stand-in for TUIKit's TUIChat (com.tencent.qcloud.tuikit.tuichat): the chat screen's panel.
package com.tencent.qcloud.tuikit.tuichat.ui.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo
import com.tencent.qcloud.tuikit.tuichat.presenter.ChatPresenter
import com.tencent.qcloud.tuikit.tuichat.ui.view.input.InputView
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageAdapter
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageRecyclerView

/**
 * A chat, built in code: a title bar with the chat's name, the message list and the input bar.
 * [initDefault] gives the list its adapter, [setPresenter] ties list and input bar to the chat's
 * presenter, [setChatInfo] opens the chat and [exitChat] leaves it.
 */
class ChatView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val titleBar: TextView = TextView(context)
    val messageLayout: MessageRecyclerView = MessageRecyclerView(context)
    val inputLayout: InputView = InputView(context)
    private var presenter: ChatPresenter? = null

    init {
        orientation = VERTICAL
        val padding = (12 * resources.displayMetrics.density).toInt()
        titleBar.setPadding(padding, padding, padding, padding)
        titleBar.gravity = Gravity.CENTER
        titleBar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        addView(titleBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(messageLayout, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        addView(inputLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** Gives the message list its adapter. */
    fun initDefault() {
        if (messageLayout.adapter == null) messageLayout.adapter = MessageAdapter()
        presenter?.adapter = messageLayout.adapter as? MessageAdapter
    }

    fun setPresenter(presenter: ChatPresenter) {
        this.presenter = presenter
        presenter.adapter = messageLayout.adapter as? MessageAdapter
        inputLayout.chatPresenter = presenter
    }

    /** Opens the chat with [chatInfo]: shows its name and loads its messages; null opens nothing. */
    fun setChatInfo(chatInfo: ChatInfo?) {
        chatInfo ?: return
        titleBar.text = chatInfo.chatName
        presenter?.chatInfo = chatInfo
        presenter?.loadMessages()
    }

    /** Leaves the chat: its messages are read and no longer followed. */
    fun exitChat() {
        presenter?.exit()
    }
}
