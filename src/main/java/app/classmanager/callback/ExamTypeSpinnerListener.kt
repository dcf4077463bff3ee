/*
 * Maps the selected spinner position onto the activity's exam type code as soon as the selection
 * changes.
 */
package app.classmanager.callback

import android.view.View
import android.widget.AdapterView
import com.telriro.teacher.ui.classManager.activity.AddExamRecordActivity

/**
 * 考试类型选择监听器
 */
class ExamTypeSpinnerListener(private val activity: AddExamRecordActivity) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Position 0, or any position above 2, gives 2. Position 1 gives 3 and position 2 gives 4.
        activity.examType = when(position){
            1,2 -> position + 2
            else -> 2
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        // 不需要处理
    }
}
