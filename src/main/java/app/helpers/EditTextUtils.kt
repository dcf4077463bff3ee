package app.helpers

import android.widget.EditText

/**
 * 输入框文字读取
 */
object EditTextUtils {

    /** The text of the input without leading and trailing blanks. */
    @JvmStatic
    fun getText(editText: EditText): String = editText.text?.toString()?.trim() ?: ""

    /** The same as [getText]. */
    @JvmStatic
    fun getInputText(editText: EditText): String = getText(editText)
}
