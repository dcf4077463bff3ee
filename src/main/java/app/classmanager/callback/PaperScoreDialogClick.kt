/*
 * Opens a dialog with a numeric field for a custom paper total score. Confirm goes to
 * ScoreInputDialogClickListener with mode 0, and cancel goes to DialogCancelAction. The position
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

//设置试卷总分弹窗回调

class PaperScoreDialogClick(private val activity: AddExamRecordActivity): OnIndexClickListener {
    override fun onClick(position: Int) {
        val dialogView = View.inflate(activity,R.layout.dialog_input_score,null)

        val editContent = dialogView.findViewById<EditText>(R.id.edit_text)
        editContent.hint = "请输入自定义试卷总分值～"
        editContent.isFocusableInTouchMode = true
        // Caps input at four characters, so the largest total that can be typed is 9999.
        editContent.filters = arrayOf(InputFilter.LengthFilter(4))
        // The number class without the decimal flag gives a keyboard for whole numbers only.
        editContent.inputType = InputType.TYPE_CLASS_NUMBER

        // Mode 0 is what this dialog passes. ExamDurationDialogClick builds the same listener with
        // 1.
        val clickListener = ScoreInputDialogClickListener(editContent,activity,0)

        val dialog = CommonDialog.Builder(activity).apply {
            setTitle("")
            setMessage("自定义试卷总分值（分）")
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
