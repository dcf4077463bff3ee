/*
 * Builds the custom score dialog for one row: a numeric field that accepts decimals, with confirm
 * handled by ScoreInputClickListener. That listener is bound to the row given at construction.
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
import com.telriro.teacher.ui.classManager.activity.ExamRecordAddScoreActivity

class ScoreInputDialogClick(private val activity: ExamRecordAddScoreActivity,private val position:Int): OnIndexClickListener {
    /**
     * The parameter shadows the constructor's position. The code uses this.position, so the
     * argument has no effect.
     */
    override fun onClick(position: Int) {
        val dialogView = View.inflate(this.activity,R.layout.dialog_input_score,null)

        val editContent = dialogView.findViewById<EditText>(R.id.edit_text)
        editContent.hint = "请输入自定义分数（支持小数）"
        editContent.isFocusableInTouchMode = true
        // Six characters count the decimal point, so "100.50" fits but "1000.50" does not.
        editContent.filters = arrayOf(InputFilter.LengthFilter(6))
        // The decimal flag lets the keyboard offer a decimal point, so scores such as 7.5 can be
        // typed.
        editContent.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL

        // Passes the constructor's row, not onClick's argument.
        val clickListener = ScoreInputClickListener(editContent,activity,this.position)

        val dialog = CommonDialog.Builder(this.activity).apply {
            setTitle("")
            setMessage("自定义分数（分）")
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
