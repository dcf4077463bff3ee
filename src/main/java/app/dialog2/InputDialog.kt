package app.dialog2

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.telriro.teacher.R

/**
 * @类说明 单行/多行文字输入弹窗：标题、带字数统计的输入框、取消和确定按钮
 *
 * [Builder] collects the settings, [Builder.create] makes the dialog and [show] with the same
 * builder lays it out and shows it. The confirm button hands the typed text to
 * [Builder.inputListener]; the listener decides whether to dismiss.
 */
class InputDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    /** Receives the text when the confirm button is tapped. */
    fun interface OnInputConfirmListener {
        fun onConfirm(dialog: InputDialog?, text: String?)
    }

    class Builder(val activity: Activity) {
        private var title = ""
        private var maxLength = Int.MAX_VALUE
        private var hint: String? = null
        private var text: String? = null

        var inputListener: OnInputConfirmListener? = null
        var cancelable = true
        var positiveText: String? = null

        /**
         * Whether confirm is on from the start. When false it stays off until the text is
         * edited to something other than blank.
         */
        var positiveEnabled = true

        /** Shows the clear button, which empties the input. */
        var showNegative = false

        /** The input of the dialog built last. */
        var etInput: EditText? = null

        /** The title is the action followed by what it acts on, e.g. "修改" + "文件名". */
        fun setButtons(action: String?, subject: String?): Builder {
            title = (action ?: "") + (subject ?: "")
            return this
        }

        fun setMaxLength(maxLength: Int): Builder {
            this.maxLength = maxLength
            return this
        }

        fun setHint(hint: String?): Builder {
            this.hint = hint
            return this
        }

        fun setText(text: String?): Builder {
            this.text = text
            return this
        }

        /** Null once the activity is finishing, when no dialog can be shown on it. */
        fun create(): InputDialog? {
            if (activity.isFinishing) return null
            return InputDialog(activity, R.style.UiBaseDialog)
        }

        internal fun bind(dialog: InputDialog, layout: View) {
            layout.findViewById<TextView>(R.id.tv_input_title).text = title
            val counter = layout.findViewById<TextView>(R.id.tv_input_count)
            val confirm = layout.findViewById<TextView>(R.id.tv_input_confirm)
            val input = layout.findViewById<EditText>(R.id.et_input)
            etInput = input
            input.filters = arrayOf(InputFilter.LengthFilter(maxLength))
            input.hint = hint
            input.setText(text ?: "")
            input.setSelection(input.text.length)
            counter.visibility = if (maxLength == Int.MAX_VALUE) View.GONE else View.VISIBLE
            counter.text = "${input.text.length}/$maxLength"
            confirm.text = positiveText
            confirm.isEnabled = positiveEnabled
            input.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    counter.text = "${s?.length ?: 0}/$maxLength"
                    if (!positiveEnabled) confirm.isEnabled = !TextUtils.isEmpty(s?.trim())
                }
            })
            layout.findViewById<View>(R.id.tv_input_clear).apply {
                visibility = if (showNegative) View.VISIBLE else View.GONE
                setOnClickListener { etInput?.setText("") }
            }
            layout.findViewById<View>(R.id.tv_input_cancel).setOnClickListener { dialog.dismiss() }
            confirm.setOnClickListener { inputListener?.onConfirm(dialog, input.text.toString()) }
        }
    }

    /** Lays the dialog out from [builder] and shows it. */
    fun show(builder: Builder) {
        val layout = LayoutInflater.from(context).inflate(R.layout.dialog_input, null)
        builder.bind(this, layout)
        setContentView(layout)
        setCancelable(builder.cancelable)
        setCanceledOnTouchOutside(builder.cancelable)
        show()
    }
}
