/*
 * Each helper returns a new SpannableString with one span over an inclusive IntRange. The range
 * end is converted to the exclusive end that setSpan expects.
 */
package app.util2

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.annotation.ColorInt
import span.CustomTypefaceSpan

fun CharSequence.colorRange(
    range: IntRange,
    @ColorInt color: Int
): CharSequence {
    val spannable = SpannableString(this)
    // For example, the range 2..4 colors characters 2, 3 and 4, passing 5 as the end to setSpan.
    spannable.setSpan(
        ForegroundColorSpan(color),
        range.first,
        range.last + 1,
        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
    )
    return spannable
}
fun CharSequence.applyTypeface(
    typeface: Typeface,
    range: IntRange
): CharSequence {
    val spannable = SpannableString(this)
    spannable.setSpan(
        CustomTypefaceSpan(typeface),
        range.start,
        range.endInclusive + 1,
        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
    )
    return spannable
}
