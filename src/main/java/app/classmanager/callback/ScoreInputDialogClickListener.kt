/*
 * Confirms a number typed into a dialog. Mode 0 sets the paper score, shown with 分. Any other mode
 * sets the exam duration, shown with 分钟.
 */
package app.classmanager.callback

import android.content.DialogInterface
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.telriro.teacher.R
import com.telriro.teacher.ui.classManager.activity.AddExamRecordActivity

class ScoreInputDialogClickListener(
    private val input: EditText,
    private val activity: AddExamRecordActivity,
    private val mode: Int
) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Every mode dismisses the dialog and hides the keyboard, even when the input is empty.
        when (mode) {
            0 -> {
                // 设置试卷得分
                dialog.dismiss()
                KeyboardUtils.hideSoftInput(input)
                val score = input.text.toString()
                // Empty input changes nothing. Otherwise mode 0 sets timeSelected, the other mode
                // sets dateSelected, and the next button is rechecked.
                if (score.isNotEmpty()) {
                    activity.findViewById<TextView>(R.id.tv_paper_score)?.text = "${score}分"
                    activity.paperScore = score
                    activity.timeSelected = true
                    activity.updateNextButton()
                }
            }
            // 设置考试时长
            else -> {
                dialog.dismiss()
                KeyboardUtils.hideSoftInput(input)
                val time = input.text.toString()
                if (time.isNotEmpty()) {
                    activity.findViewById<TextView>(R.id.tv_exam_time)?.text = "${time}分钟"
                    activity.examTime = time
                    activity.dateSelected = true
                    activity.updateNextButton()
                }
            }
        }
    }
}
