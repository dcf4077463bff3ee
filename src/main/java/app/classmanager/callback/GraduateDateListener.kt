/*
 * Handles a chosen graduation month for class creation. It stores the date, sets the flag, shows
 * it as "yyyy年MM月毕业", refreshes the name detail and then calls the class-creation step.
 */
package app.classmanager.callback

import android.widget.TextView
import app.popup.TimePickerPopup
import app.time.DateFormatter
import com.telriro.teacher.R
import com.telriro.teacher.ui.classManager.activity.CreateClassMainActivity
import java.util.Date

/**
 * 毕业时间选择监听器
 */
class GraduateDateListener(private val activity: CreateClassMainActivity) : TimePickerPopup.DateSelectedListener {
    override fun onDateSelected(currDate: Date) {
        activity.graduationDate = currDate
        activity.hasGraduateTime = true
        // 更新毕业时间显示
        activity.findViewById<TextView>(R.id.tv_graduate_time)?.text = "${
            DateFormatter.format(
                activity.graduationDate,
                "yyyy年MM月"
            )
        }毕业"
        activity.refreshNameDetail()

        // This runs only after the date and flag above are stored on the activity.
        CreateClassMainActivity.postCreateClass(activity)

    }
}
