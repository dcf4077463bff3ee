package com.telriro.teacher.view.customView

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat

/**
 * A TextView whose text is given as HTML (question stems and the like).
 */
class HtmlTextView2(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    /** Shows [html], parsed by the framework's HTML parser. */
    fun setHtml(html: String) {
        text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }
}
