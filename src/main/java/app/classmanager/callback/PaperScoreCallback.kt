/*
 * Stores the chosen paper total on the activity as a bare number string, shows it with the score
 * unit, and refreshes the next button.
 */
package app.classmanager.callback

import android.widget.TextView
import app.callback.OnStringIntListener
import app.ui.listener.TextFormatter
import com.telriro.teacher.R
import com.telriro.teacher.ui.classManager.activity.AddExamRecordActivity
import java.util.Locale

//试卷总分回调

class PaperScoreCallback(private val activity: AddExamRecordActivity) : OnStringIntListener {
    override fun onResult(value: String?, index: Int) {

        // "100分" is stored as "100"; a null value falls back to "30".
        activity.paperScore = (value ?: "30分").removeSuffix("分")
        val textView = activity.findCachedViewById(R.id.tv_paper_score) as TextView?
        textView?.let { TextFormatter.setFormattedText(arrayOf<Any?>(activity.paperScore), 1, Locale.CHINESE, "%s分", "format(locale, format, *args)", it) }
        // The flag is set before updateNextButton so the refresh sees it.
        activity.timeSelected = true
        activity.updateNextButton()
    }
}
