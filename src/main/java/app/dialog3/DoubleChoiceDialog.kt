/*
 * Shows a two-button CommonDialog in one call, for Java callers that pass every text and listener.
 */
package app.dialog3

import android.content.Context
import android.content.DialogInterface
import app.dialog2.CommonDialog

/**
 * 两个按钮的确认框
 */
object DoubleChoiceDialog {

    /**
     * 显示标题 [title]、内容 [message]，左按钮 [negativeText]、右按钮 [positiveText]；
     * 点右按钮交给 [positiveListener]，点左按钮交给 [negativeListener]
     */
    @JvmStatic
    fun showDoubleChoice(
        context: Context,
        title: String,
        message: String,
        negativeText: String,
        positiveText: String,
        positiveListener: DialogInterface.OnClickListener,
        negativeListener: DialogInterface.OnClickListener,
        cancelable: Boolean
    ) {
        val builder = CommonDialog.Builder(context)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.cancelable = cancelable
        builder.negativeText = negativeText
        builder.negativeListener = negativeListener
        builder.positiveText = positiveText
        builder.positiveListener = positiveListener
        // Both listeners are set, so neither button dismisses the dialog by itself and each
        // listener must close it. cancelable also decides whether back or an outside tap closes
        // it.
        builder.create().show()
    }
}
