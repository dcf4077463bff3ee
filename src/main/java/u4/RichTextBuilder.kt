/*
 * Appends text pieces to one SpannableStringBuilder and applies each piece's spans at positions
 * shifted from the piece to the whole text.
 */
package u4

import android.text.SpannableStringBuilder
import android.text.Spanned
import app.span.SpanScope
import app.span.SpannableScope

/**
 * 拼出的富文本在 [text]
 */
class RichTextBuilder : SpannableScope {

    val text = SpannableStringBuilder()

    override fun addText(text: String, span: (SpanScope.() -> Unit)?) {
        val start = this.text.length
        this.text.append(text)
        if (span != null) {
            for ((style, from, to) in SpanScope(text).apply(span).spans) {
                // Offsets count from the start of the piece, so adding "cd" after "ab" with a span
                // of 0..1 styles positions 2..3.
                this.text.setSpan(style, start + from, start + to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }
}
