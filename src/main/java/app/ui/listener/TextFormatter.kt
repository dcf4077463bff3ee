package app.ui.listener

import android.widget.TextView
import java.util.Locale

/**
 * 把格式化的文字放进 TextView
 */
object TextFormatter {

    /**
     * 用 locale 与 format 格式化 args 的前 count 个值，结果放进 view；message 只说明这次格式化，不参与结果
     */
    @JvmStatic
    fun setFormattedText(args: Array<Any?>, count: Int, locale: Locale, format: String, message: String, view: TextView) {
        view.text = String.format(locale, format, *args.copyOf(count))
    }
}
