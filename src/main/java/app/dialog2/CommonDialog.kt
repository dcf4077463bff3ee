package app.dialog2

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.telriro.teacher.R

/**
 * @类说明 通用确认弹窗：标题、提示文字、可选的自定义内容，以及取消/确定两个按钮
 */
class CommonDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    /**
     * Collects the texts and listeners, then [create] builds the dialog. A button whose text is
     * empty is hidden. Each button calls its listener with [DialogInterface.BUTTON_NEGATIVE] or
     * [DialogInterface.BUTTON_POSITIVE]; the negative button dismisses the dialog when it has no
     * listener, and the listeners decide themselves whether to dismiss.
     */
    class Builder(val context: Context) {
        private var title: String? = null
        private var message: String? = null

        /** Shown below the message. */
        var customView: View? = null
        var cancelable = true
        var negativeText: String? = null
        var negativeListener: DialogInterface.OnClickListener? = null
        var positiveText: String? = null
        var positiveListener: DialogInterface.OnClickListener? = null

        /** The positive and negative buttons of the last dialog built. */
        var confirmView: TextView? = null
        var cancelView: TextView? = null

        fun setTitle(title: String?): Builder {
            this.title = title
            return this
        }

        fun setMessage(message: String?): Builder {
            this.message = message
            return this
        }

        fun create(): CommonDialog {
            val dialog = CommonDialog(context, R.style.UiBaseDialog)
            val layout = LayoutInflater.from(context).inflate(R.layout.dialog_common, null)
            layout.findViewById<TextView>(R.id.tv_dialog_title).showText(title)
            layout.findViewById<TextView>(R.id.tv_dialog_message).showText(message)
            customView?.let { view ->
                (view.parent as? FrameLayout)?.removeView(view)
                layout.findViewById<FrameLayout>(R.id.fl_dialog_content).apply {
                    visibility = View.VISIBLE
                    addView(view)
                }
            }
            cancelView = layout.findViewById<TextView>(R.id.tv_dialog_cancel).apply {
                showText(negativeText)
                setOnClickListener {
                    negativeListener?.onClick(dialog, DialogInterface.BUTTON_NEGATIVE) ?: dialog.dismiss()
                }
            }
            confirmView = layout.findViewById<TextView>(R.id.tv_dialog_confirm).apply {
                showText(positiveText)
                setOnClickListener {
                    positiveListener?.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
                }
            }
            // With one button left, the divider between the two goes too.
            layout.findViewById<View>(R.id.v_dialog_button_divider).visibility =
                if (TextUtils.isEmpty(negativeText) || TextUtils.isEmpty(positiveText)) View.GONE else View.VISIBLE
            dialog.setContentView(layout)
            dialog.setCancelable(cancelable)
            dialog.setCanceledOnTouchOutside(cancelable)
            return dialog
        }

        /**
         * Builds and shows the dialog with the positive button locked for [seconds]: it reads
         * "text(n)" in [lockedColor] and ignores clicks, then takes its own text back in
         * [unlockedColor] and works.
         */
        fun startCountdown(seconds: Int, lockedColor: Int, unlockedColor: Int): CommonDialog {
            val dialog = create()
            val button = confirmView ?: return dialog
            val text = positiveText ?: ""
            button.isEnabled = false
            button.setTextColor(lockedColor)
            button.text = "$text(${seconds})"
            val timer = object : CountDownTimer(seconds * 1000L, 1000L) {
                override fun onTick(millisUntilFinished: Long) {
                    // Rounded up, so the label counts 5, 4, 3, 2, 1.
                    button.text = "$text(${(millisUntilFinished + 999) / 1000})"
                }

                override fun onFinish() {
                    button.text = text
                    button.setTextColor(unlockedColor)
                    button.isEnabled = true
                }
            }
            dialog.setOnDismissListener { timer.cancel() }
            dialog.show()
            timer.start()
            return dialog
        }

        private fun TextView.showText(text: String?) {
            this.text = text
            visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
        }
    }
}
