/*
 * Writes the remark typed in the dialog into one student row's map and refreshes that row.
 */
package app.classmanager.callback

import app.dialog2.InputDialog
import com.telriro.teacher.ui.classManager.activity.AddClassCourseRecordActivity

internal class StudentRemarkInputListener(
    private val activity: AddClassCourseRecordActivity,
    private val position: Int
) : InputDialog.OnInputConfirmListener {
    override fun onConfirm(dialog: InputDialog?, text: String?) {
        dialog?.dismiss()
        val adapter = activity.studentAdapter
        val student = adapter?.getItem(position) as HashMap<String, Any>?
        student?.put("remark", text ?: "")
        // Adds 1 when a header exists, because adapter positions count it.
        adapter?.notifyItemChanged(position + (if (adapter.hasHeaderLayout()) 1 else 0))
    }
}
