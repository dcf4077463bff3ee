/*
 * Opens a dialog with a numeric field for a custom exam duration in minutes. Confirm goes to
 * ScoreInputDialogClickListener with mode 1, and cancel goes to DialogCancelAction. The position
 * argument of onClick is not used.
 */
package app.classmanager.callback

import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.EditText
import app.callback.OnIndexClickListener
import app.dialog2.CommonDialog
import app.export.DialogCancelAction
import com.blankj.utilcode.util.KeyboardUtils
import com.telriro.teacher.R
import com.telriro.teacher.ui.classManager.activity.AddExamRecordActivity

//考试时长弹窗回调

class ExamDurationDialogClick(private val activity: AddExamRecordActivity) : OnIndexClickListener {
    override fun onClick(position: Int) {
        val dialogView = View.inflate(activity,R.layout.dialog_input_score,null)

        val editContent = dialogView.findViewById<EditText>(R.id.edit_text)
        editContent.hint = "请输入自定义考试时长～"
        editContent.isFocusableInTouchMode = true
        // Caps input at three characters, so the longest duration that can be typed is 999.
        editContent.filters = arrayOf(InputFilter.LengthFilter(3))
        // The number class without the decimal flag gives a keyboard for whole numbers only.
        editContent.inputType = InputType.TYPE_CLASS_NUMBER

        // Mode 1 is what this dialog passes. PaperScoreDialogClick builds the same listener with
        // 0.
        val clickListener = ScoreInputDialogClickListener(editContent,activity,1)

        val dialog = CommonDialog.Builder(activity).apply {
            setTitle("")
            setMessage("自定义考试时长（分钟）")
            customView = dialogView
            negativeText = "取消"
            negativeListener = DialogCancelAction
            positiveText = "确定"
            positiveListener = clickListener
        }.create()

        dialog.show()
        // The keyboard is requested after show, once the field is on screen and can take focus.
        KeyboardUtils.showSoftInput(editContent)
    }

}
