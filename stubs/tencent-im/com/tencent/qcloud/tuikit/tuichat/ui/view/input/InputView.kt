// Stand-in for TUIKit's TUIChat (com.tencent.qcloud.tuikit.tuichat): the input bar of a chat.
package com.tencent.qcloud.tuikit.tuichat.ui.view.input

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo
import com.tencent.qcloud.tuikit.tuichat.bean.DraftInfo
import com.tencent.qcloud.tuikit.tuichat.bean.ReplyPreviewBean
import com.tencent.qcloud.tuikit.tuichat.presenter.ChatPresenter

/**
 * The input bar of a chat, built in code: the message being replied to (when there is one), a
 * text field and a send button. Typing "@" in a group chat asks the [OnStartActivityListener] to
 * pick members, whose names [updateInputText] then puts in; the text is sent with them
 * @-mentioned.
 */
class InputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val replyView = TextView(context)
    private val editText = EditText(context)
    private var startActivityListener: OnStartActivityListener? = null
    private var replyPreview: ReplyPreviewBean? = null
    private val atUserIDs = mutableListOf<String>()
    /** True while the bar itself puts text in, so its own "@" doesn't ask for members. */
    private var appending = false

    internal var chatPresenter: ChatPresenter? = null

    /** Opens the screen that picks the group members to @-mention. */
    interface OnStartActivityListener {
        fun onStartGroupMemberSelectActivity()
    }

    /** The draft shown in the text field. */
    var draftInfo: DraftInfo? = null
        set(value) {
            field = value
            value?.draftText?.let { replaceText(it) }
        }

    init {
        orientation = VERTICAL
        replyView.visibility = View.GONE
        replyView.setOnClickListener { hideReplyPreview() }
        addView(replyView)
        val line = LinearLayout(context).apply { orientation = HORIZONTAL }
        line.addView(editText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        line.addView(Button(context).apply {
            text = "发送"
            setOnClickListener { send() }
        })
        addView(line)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (!appending && count == 1 && s[start] == '@' && chatPresenter?.chatInfo?.type == ChatInfo.TYPE_GROUP) {
                    startActivityListener?.onStartGroupMemberSelectActivity()
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    fun setStartActivityListener(listener: OnStartActivityListener?) {
        startActivityListener = listener
    }

    /** Adds [text] at the end of the field. */
    fun appendText(text: String?) {
        if (text.isNullOrEmpty()) return
        appending = true
        editText.append(text)
        appending = false
        editText.setSelection(editText.length())
    }

    /** Adds an "@" for a mention whose name follows by [updateInputText]. */
    fun appendAtText() {
        appendText("@")
    }

    /**
     * Puts the picked members' [names] after the "@" typed last (one "@name " each) and keeps their
     * [ids] to @-mention them when the text is sent.
     */
    fun updateInputText(names: List<String?>?, ids: List<String?>?) {
        val text = names.orEmpty().mapIndexed { i, name -> (if (i > 0) "@" else "") + (name ?: "") + " " }.joinToString("")
        appendText(text)
        ids.orEmpty().filterNotNull().forEach { if (it !in atUserIDs) atUserIDs += it }
    }

    /** Keeps the unsent text as the chat's draft (none when it is empty). */
    fun setDraft() {
        chatPresenter?.saveDraft(editText.text.toString())
    }

    /** Shows the message the next one quotes or replies to. */
    fun showReplyPreview(previewBean: ReplyPreviewBean) {
        replyPreview = previewBean
        replyView.text = (if (previewBean.messageRootID == null) "引用 " else "回复 ") +
            "${previewBean.messageSender}: ${previewBean.messageAbstract}  ×"
        replyView.visibility = View.VISIBLE
    }

    /** The stand-in's bar offers no video recording, so there is nothing to turn off. */
    fun disableVideoRecordAction(disable: Boolean) {}

    private fun hideReplyPreview() {
        replyPreview = null
        replyView.visibility = View.GONE
    }

    private fun replaceText(text: String) {
        appending = true
        editText.setText(text)
        appending = false
        editText.setSelection(editText.length())
    }

    private fun send() {
        val text = editText.text.toString()
        if (text.isBlank()) return
        chatPresenter?.sendTextMessage(text, atUserIDs.toList(), replyPreview)
        replaceText("")
        atUserIDs.clear()
        hideReplyPreview()
    }
}
