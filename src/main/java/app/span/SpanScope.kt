/*
 * Collects the styles for one text fragment as span, start and end triples, which a caller applies
 * to that fragment. Whole-text styles use 0 to the text length, and ranged styles go through add,
 * which clips them. TagSpan draws the fragment as a bordered tag.
 */
package app.span

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ReplacementSpan
import android.view.View
import span.CustomTypefaceSpan

/**
 * 一段文字的样式；范围相对于这段文字，超出的部分不计
 */
class SpanScope(val text: String) {

    /** 样式与它在这段文字中的起止位置 */
    val spans = mutableListOf<Triple<Any, Int, Int>>()

    /**
     * Covers the whole fragment, so an empty text gives a 0..0 entry.
     */
    fun setTextColor(color: Int) {
        spans.add(Triple(ForegroundColorSpan(color), 0, text.length))
    }

    fun setForegroundColor(color: Int, range: IntRange) {
        add(ForegroundColorSpan(color), range)
    }

    fun setTypeface(typeface: Typeface, range: IntRange) {
        add(CustomTypefaceSpan(typeface), range)
    }

    /**
     * 整段画成带边框的标签：文字用 [textColor]，边框用 [borderColor]，左右各留 [margin] 像素
     */
    fun setSizeAndMargin(textColor: Int, borderColor: Int, margin: Int) {
        spans.add(Triple(TagSpan(textColor, borderColor, margin), 0, text.length))
    }

    /**
     * 整段可点击；[underline] 为是否画下划线
     */
    fun setClickable(underline: Boolean, onClick: () -> Unit) {
        spans.add(Triple(object : ClickableSpan() {
            override fun onClick(widget: View) = onClick()

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = underline
            }
        }, 0, text.length))
    }

    /**
     * IntRange is inclusive, so end is last + 1, cut to the text length. For text "abcd", 1..9
     * gives (1, 4), and 5..6 is dropped because 5 < 4 fails.
     */
    private fun add(span: Any, range: IntRange) {
        val end = minOf(range.last + 1, text.length)
        if (range.first < end) spans.add(Triple(span, range.first, end))
    }

    private class TagSpan(private val textColor: Int, private val borderColor: Int, private val margin: Int) : ReplacementSpan() {

        /**
         * The width is the text plus four margins: one outside the border on each side, and one
         * between the border and the text on each side.
         */
        override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int =
            (paint.measureText(text, start, end) + margin * 4).toInt()

        override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
            val width = paint.measureText(text, start, end)
            // The paint is shared with the rest of the line, so its color and style are saved here
            // and restored at the end.
            val color = paint.color
            val style = paint.style
            paint.style = Paint.Style.STROKE
            paint.color = borderColor
            // The border spans the full line height, from top to bottom, with corner radii of 8
            // pixels.
            canvas.drawRoundRect(RectF(x + margin, top.toFloat(), x + width + margin * 3, bottom.toFloat()), 8f, 8f, paint)
            paint.style = Paint.Style.FILL
            paint.color = textColor
            canvas.drawText(text, start, end, x + margin * 2, y.toFloat(), paint)
            paint.color = color
            paint.style = style
        }
    }
}
