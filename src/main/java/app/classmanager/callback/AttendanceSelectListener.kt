/*
 * Reacts to a choice of attendance option for one student row. It writes the chosen index into
 * that student's map, refreshes the row, records in the activity's attendanceMap whether the first
 * option was picked, and refreshes the count text. For any option other than the first, it opens a
 * remark dialog that cannot be cancelled, and StudentRemarkInputListener handles what is typed
 * there.
 */
package app.classmanager.callback

import app.callback.OnStringIntListener
import app.dialog2.InputDialog
import app.util2.getValueOrDefault
import com.telriro.teacher.ui.classManager.activity.AddClassCourseRecordActivity

internal class AttendanceSelectListener(
    private val activity: AddClassCourseRecordActivity,
    private val position: Int,
    private val options: List<String>
) : OnStringIntListener {
    override fun onResult(text: String?, index: Int) {
        val adapter = activity.studentAdapter
        // The row data is a mutable HashMap. A null adapter or item makes every later write on it
        // a no-op.
        val student = adapter?.getItem(position) as HashMap<String, Any>?
        student?.put("attendanceIden", index)
        // The adapter position counts the header, so row 2 with a header refreshes adapter item 3.
        adapter?.notifyItemChanged(position + (if (adapter.hasHeaderLayout()) 1 else 0))

        // 记录该学生是否选中第一项
        activity.attendanceMap[student?.getValueOrDefault("studentId", "") ?: "studentId"] = index == 0

        // The count text must be refreshed after attendanceMap is updated so that it reflects this
        // choice.
        AddClassCourseRecordActivity.updateCountText(activity, false)

        // 选择非第一项时弹出缺勤备注填写对话框
        if (index != 0) {
            val currentRemark = student?.getValueOrDefault("itemMap", "")
            val remarkBuilder = InputDialog.Builder(activity).apply {
                this.setButtons("填写", "缺勤备注")
                this.setMaxLength(100)
                // Prefills the dialog with what the student map holds under "itemMap", or "" if
                // that key is absent.
                this.setText(currentRemark)
                this.setHint("已选\"${options[index]}\"，填写缺勤备注")
                this.inputListener = StudentRemarkInputListener(this@AttendanceSelectListener.activity, position)
                this.cancelable = false
                this.positiveText = "确定"
            }
            remarkBuilder.create()?.show(remarkBuilder)
        }
    }
}
