/*
 * Stores the chosen duration on the activity as a bare number string, shows it with the minute
 * unit, and refreshes the next button.
 */
package app.classmanager.callback

import android.widget.TextView
import app.callback.OnStringIntListener
import app.ui.listener.TextFormatter
import com.telriro.teacher.R
import com.telriro.teacher.ui.classManager.activity.AddExamRecordActivity
import java.util.Locale

//测试时间选择回调

class ExamTimeCallback(private val activity: AddExamRecordActivity): OnStringIntListener {
    override fun onResult(value: String?, index: Int) {
        // "90分钟" is stored as "90"; a null value falls back to "1".
        activity.examTime = (value ?: "1分钟").removeSuffix("分钟")
        val textView = activity.findCachedViewById(R.id.tv_exam_time) as TextView?
        textView?.let { TextFormatter.setFormattedText(arrayOf<Any?>(activity.examTime), 1, Locale.CHINESE, "%s分钟", "format(locale, format, *args)", it) }
        // The flag is set before updateNextButton so the refresh sees it.
        activity.dateSelected = true
        activity.updateNextButton()
    }
}
