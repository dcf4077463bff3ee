/*
 * Builds styled text from a template split on the literal "s%" marker, placing each args entry
 * after the part it follows and making that entry copy itself to the clipboard when tapped. The
 * first part that contains message gets that substring colored with the theme color and set bold.
 * Both colors and the margin are resolved once per invoke and shared by every block below.
 */
package app.dialog2

import android.graphics.Typeface
import com.blankj.utilcode.util.ClipboardUtils
import app.dialog4.ColorResolver
import app.span.SpannableScope
import app.util2.dpToPx
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.telriro.teacher.R

/**
 * @类说明 按 "s%" 拆分模板构建富文本，参数可点击复制
 */
class BuildSpannableAction(
    private val args: Array<String>,
    private val template: String,
    private val message: String?
) : Function1<SpannableScope, Unit> {
    override fun invoke(builder: SpannableScope) {
        val paramCount = args.size
        // 是否已高亮关键字
        var highlightKey = false

        // For "A s% B s% C" this yields ["A ", " B ", " C"]; with two args the text reads A,
        // args[0], B, args[1], C.
        val parts: List<String> = template.split("s%")
        val contentColor = ColorResolver.getColor(R.color.login_bg_display)
        val theme = ColorResolver.getColor(R.color.rectangle)
        val margin = 6.dpToPx()
        var index = 0
        parts.forEach { part ->
            builder.addText(part) {
                // Once one block has highlighted a match, later blocks skip the search, so at most
                // one highlight is applied.
                if (highlightKey) {
                    return@addText
                }
                if (!message.isNullOrEmpty() && part.contains(message)) {
                    val highlightIndex = part.indexOf(message)
                    if (highlightIndex != -1) {
                        highlightKey = true
                        val range = highlightIndex..highlightIndex + message.length
                        setForegroundColor(theme, range)
                        setTypeface(Typeface.DEFAULT_BOLD, range)
                    }
                }
            }
            // Extra args beyond parts.size are never shown; with fewer args, the trailing parts
            // get no value after them.
            if (index < paramCount) {
                val text = args[index]
                builder.addText(text) {
                    setTextColor(theme)
                    setSizeAndMargin(contentColor, theme, margin)
                    setClickable(false) {
                        // The captured text is the arg itself, so each tap copies and logs exactly
                        // what was shown.
                        ClipboardUtils.copyText(text)
                        ToastUtils.showShort("已复制到剪贴板!")
                        LogUtils.d("clipboard:$text")
                    }
                }
            }
            index++
        }
    }
}
