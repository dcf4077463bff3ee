/*
 * Records one student's attendance checkbox in that student's row map and then notifies the
 * adapter's attendance listener, if one is set. The listener receives the student id, the new
 * checked state and the row's position in the adapter.
 */
package app.attendance

import android.widget.CompoundButton
import com.telriro.teacher.ui.classManager.adapter.ClassRecordStudentListAdapter
import app.util2.getValueOrDefault

class AttendanceCheckListener(
    private val item: Map<String, Any?>,
    private val adapter: ClassRecordStudentListAdapter,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // The row map must be mutable at runtime, since the write goes into it. Checked stores 0
        // and unchecked stores 3, unlike the work flag, which uses 1.
        if (isChecked) {
            (item as MutableMap<String, Any>)["attendanceIden"] = 0
        } else {
            (item as MutableMap<String, Any>)["attendanceIden"] = 3
        }
        val l = adapter.attendanceListener
        val sid = item.getValueOrDefault("studentId", "")
        l?.onStudentChecked(sid, isChecked, adapter.positionOf(item))
    }
}
