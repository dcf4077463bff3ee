// Stand-in for TUIKit's TUIChat (com.tencent.qcloud.tuikit.tuichat): selecting a word of a text message.
package com.tencent.qcloud.tuikit.tuichat.ui.view.message

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import java.text.BreakIterator

/**
 * Word selection in a text bubble: a touch marks the point, a long press there selects the word
 * under it (highlighted) and tells [onSelected], a tap clears the selection.
 */
class SelectTextHelper(private val textView: TextView, private val onSelected: (String) -> Unit) {
    private val highlight = BackgroundColorSpan(Color.argb(0x66, 0x00, 0x6E, 0xFF))
    private var touchX = 0f
    private var touchY = 0f

    /** Selects the word at the last touch point. */
    fun selectWordAtTouch() {
        val text = textView.text ?: return
        val layout = textView.layout ?: return
        if (text.isEmpty()) return
        val line = layout.getLineForVertical((touchY - textView.totalPaddingTop).toInt())
        val offset = layout.getOffsetForHorizontal(line, touchX - textView.totalPaddingLeft).coerceIn(0, text.length - 1)
        val words = BreakIterator.getWordInstance().apply { setText(text.toString()) }
        val end = words.following(offset).let { if (it == BreakIterator.DONE) text.length else it }
        val start = words.previous().let { if (it == BreakIterator.DONE) 0 else it }
        if (text !is Spannable) textView.setText(SpannableString(text), TextView.BufferType.SPANNABLE)
        val spannable = textView.text as Spannable
        spannable.setSpan(highlight, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        onSelected(spannable.substring(start, end))
    }

    private fun clearSelection() {
        (textView.text as? Spannable)?.removeSpan(highlight)
    }

    companion object {
        /** A tap on the text view clears the selection. */
        @JvmStatic
        fun onTextClick(helper: SelectTextHelper, view: View?) {
            helper.clearSelection()
        }

        /** A touch on the text view marks the point a long press selects at; the touch is not used up. */
        @JvmStatic
        fun onTextTouch(helper: SelectTextHelper, view: View?, event: MotionEvent?): Boolean {
            if (event?.actionMasked == MotionEvent.ACTION_DOWN) {
                helper.touchX = event.x
                helper.touchY = event.y
            }
            return false
        }
    }
}
