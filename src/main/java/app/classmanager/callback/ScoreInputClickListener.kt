/*
 * Handles the confirm button of the custom score dialog. It closes the dialog, hides the keyboard
 * and passes the typed text to updateScore for the row given at construction.
 */
package app.classmanager.callback

import android.content.DialogInterface
import android.widget.EditText
import com.blankj.utilcode.util.KeyboardUtils
import com.telriro.teacher.ui.classManager.activity.ExamRecordAddScoreActivity

class ScoreInputClickListener(private val editText:EditText,private val activity: ExamRecordAddScoreActivity,private val position:Int):
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // The dialog is closed before the text is read; the EditText keeps its content, so reading
        // it afterwards still works.
        dialog.dismiss()
        KeyboardUtils.hideSoftInput(this.editText)
        // The text is passed on as typed, without parsing. Only empty text is replaced.
        val scoreText = this.editText.text.toString()

        // 未输入时按 0.0 分处理
        val score = if(scoreText.isEmpty()) {
            "0.0"
        } else {
            scoreText
        }

        this.activity.updateScore(this.position,score)
    }
}
