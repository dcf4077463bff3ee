package app.helpers

import android.widget.EditText

/**
 * 输入框文字
 */
object EditTextUtils {

    /**
     * 输入框中去掉首尾空白后的文字
     */
    @JvmStatic
    fun getText(editText: EditText): String = editText.text.toString().trim()

    /** The same as [getText]. */
    @JvmStatic
    fun getInputText(editText: EditText): String = getText(editText)
}
