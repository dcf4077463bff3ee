/*
 * Base TextWatcher with empty before and after hooks, so subclasses only need to implement
 * onTextChanged.
 */
package app.callback

import android.text.Editable
import android.text.TextWatcher

abstract class SimpleTextWatcher: TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // 文本改变前的回调
    }

    override fun afterTextChanged(editable: Editable?) {
        // 文本改变后的回调
    }
}
