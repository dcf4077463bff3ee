// Stand-in for TUIKit's TUICore (com.tencent.qcloud.tuicore): a small dialog that asks for one line of text.
package com.tencent.qcloud.tuicore.component.popupcard

import android.app.Activity
import android.app.Dialog
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A dialog with a title, one text field and a confirm button; confirming hands the text to the
 * [OnClickListener] and closes it.
 */
class PopupInputCard(activity: Activity) {
    private val dialog = Dialog(activity)
    private val titleView = TextView(activity)
    private val editText = EditText(activity)
    private var positiveListener: OnClickListener? = null

    /** Takes the text entered in the card. */
    fun interface OnClickListener {
        fun onClick(result: String?)
    }

    init {
        val padding = (16 * activity.resources.displayMetrics.density).toInt()
        val confirm = Button(activity).apply {
            text = "确定"
            setOnClickListener {
                positiveListener?.onClick(editText.text.toString())
                dialog.dismiss()
            }
        }
        dialog.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(titleView)
            addView(editText)
            addView(confirm)
        })
    }

    fun setTitle(title: String?) {
        titleView.text = title
    }

    /** Puts [content] in the text field. */
    fun setContent(content: String?) {
        editText.setText(content)
    }

    fun setOnPositive(listener: OnClickListener?) {
        positiveListener = listener
    }

    fun show() {
        dialog.show()
    }
}
