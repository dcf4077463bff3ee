/*
 * A clickable text span that runs an optional callback on tap and draws its text in a fixed color,
 * underlined or not.
 */
package app.util2

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.annotation.ColorInt

class ActionClickableSpan(
    private val clickAction: (() -> Unit)?,
    @ColorInt val textColor: Int,
    private val underlined: Boolean,
) : ClickableSpan() {

    override fun onClick(widget: View) {

        // A null action makes the tap do nothing.
        clickAction?.invoke()
    }

    /**
     * 设置文本属性
     */
    override fun updateDrawState(ds: TextPaint) {

        ds.color = textColor

        ds.isUnderlineText = underlined
    }
}
