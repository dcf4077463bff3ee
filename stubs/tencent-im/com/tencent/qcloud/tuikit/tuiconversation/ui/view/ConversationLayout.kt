// Stand-in for TUIKit's TUIConversation (com.tencent.qcloud.tuikit.tuiconversation): the conversations panel.
package com.tencent.qcloud.tuikit.tuiconversation.ui.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo
import com.tencent.qcloud.tuikit.tuiconversation.presenter.ConversationPresenter

/**
 * The conversations panel, built in code: a title bar and the conversation list.
 */
class ConversationLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val titleBar: TextView = TextView(context)
    val conversationList: ConversationListLayout = ConversationListLayout(context)
    private var presenter: ConversationPresenter? = null

    init {
        orientation = VERTICAL
        val padding = (12 * resources.displayMetrics.density).toInt()
        titleBar.text = "会话"
        titleBar.gravity = Gravity.CENTER
        titleBar.setPadding(padding, padding, padding, padding)
        titleBar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        addView(titleBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(conversationList, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
    }

    fun setPresenter(presenter: ConversationPresenter) {
        this.presenter = presenter
        presenter.adapter = conversationList.adapter
        conversationList.presenter = presenter
    }

    /** Loads the conversations. */
    fun initDefault() {
        conversationList.loadConversation(0)
    }

    /** Deletes the conversation with its messages; the list follows. */
    fun deleteConversation(conversation: ConversationInfo) {
        presenter?.deleteConversation(conversation)
    }

    /** Pins the conversation when it isn't, unpins it when it is; the list follows. */
    fun setConversationTop(conversation: ConversationInfo, callback: V2TIMCallback?) {
        presenter?.setConversationTop(conversation, callback)
    }
}
