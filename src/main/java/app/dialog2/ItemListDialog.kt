/*
 * Holds the settings for a list dialog: a title, the items to show, and a listener that
 * DialogItemClickListener calls with the tapped item's id, text and position.
 */
package app.dialog2

import android.app.Dialog
import android.content.Context
import app.callback.OnStringPairIntListener
import com.telriro.teacher.base.bean.DialogItemBean

/**
 * @类说明 初始化Dialog的build
 */
class ItemListDialog(context: Context?, themeResId: Int) :
    Dialog(context!!, themeResId) {

    class Builder(val context: Context, val isCancelable: Boolean) {
        var title: String? = null
        var items: List<DialogItemBean>? = null
        var listener: OnStringPairIntListener? = null

        /** Whether back presses and outside taps close the dialog: [isCancelable]. */
        val cancelable: Boolean
            get() = isCancelable
    }
}
