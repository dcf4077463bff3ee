package app.dialog.listeners

import android.widget.EditText
import app.helpers.EditTextUtils
import request.RequestParams

/**
 * 把输入框的文字放进请求参数
 */
object EditTextBinder {

    /**
     * 以 [key] 放入 [editText] 去掉首尾空白后的文字
     */
    @JvmStatic
    fun bind(editText: EditText, params: RequestParams, key: String) {
        params.put(key, EditTextUtils.getText(editText))
    }

    /** The same as [bind]. */
    @JvmStatic
    fun putText(editText: EditText, params: RequestParams, key: String) = bind(editText, params, key)
}
