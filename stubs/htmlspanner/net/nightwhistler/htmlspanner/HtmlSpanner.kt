// Stand-in for HtmlSpanner (net.nightwhistler.htmlspanner, not served by any registry reachable here): HTML to styled text.
package net.nightwhistler.htmlspanner

import android.text.Spannable
import android.text.SpannableStringBuilder
import androidx.core.text.HtmlCompat

/**
 * Turns HTML into styled text, through the framework's HTML parser.
 */
class HtmlSpanner {

    /** [html] as styled text. */
    fun fromHtml(html: String): Spannable =
        SpannableStringBuilder(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY))
}
