/*
 * Forwards the chosen score string to updateScore for the stored row. A null value becomes "0.0",
 * the same default ScoreInputClickListener uses for empty input.
 */
package app.classmanager.callback

import app.callback.OnStringIntListener
import com.telriro.teacher.ui.classManager.activity.ExamRecordAddScoreActivity

//分数选择回调

class ScoreValueCallback(private val activity: ExamRecordAddScoreActivity,private val position:Int): OnStringIntListener {
    override fun onResult(value: String?, index: Int) {
        val score = value ?: "0.0"

        this.activity.updateScore(this.position,score)
    }
}
