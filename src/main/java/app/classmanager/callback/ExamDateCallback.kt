/*
 * Stores the picked date on the activity and shows it as year-month-day text in the exam date
 * field. It then sets a flag and refreshes the next button.
 */
package app.classmanager.callback

import android.widget.TextView
import app.popup.DatePickerPopup
import app.time.DateFormatter
import com.telriro.teacher.R
import com.telriro.teacher.ui.classManager.activity.AddExamRecordActivity
import java.util.Date

//考试日期选择回调

class ExamDateCallback(private val activity: AddExamRecordActivity): DatePickerPopup.DateSelectListener {
    override fun onDateSelected(currDate: Date) {
        activity.examDate = currDate
        (activity.findCachedViewById(R.id.tv_exam_date) as TextView?)?.let {
            // Formats activity.examDate, which was just set, so the field shows the date that was
            // picked.
            it.text = DateFormatter.format(activity.examDate, "yyyy年MM月dd日")
        }
        // The flag is set before updateNextButton so the refresh sees it.
        activity.scoreSelected = true
        activity.updateNextButton()
    }
}
