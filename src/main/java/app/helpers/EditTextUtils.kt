package app.helpers

import android.widget.EditText

/**
 * 输入框的文字。
 */
object EditTextUtils {
    /** [editText] 里去掉首尾空白的文字。 */
    @JvmStatic
    fun getText(editText: EditText): String = editText.text.toString().trim()
}
