/*
 * Deletes a student row. If that row is open in the edit panel, the form is reset and hidden first
 * so it does not keep editing a removed entry.
 */
package app.classmanager.callback

import app.util2.setVisible
import com.telriro.teacher.ui.classManager.activity.AddStudentActivity

//学生信息删除回调

class RemoveItemAction(val activity: AddStudentActivity, val position: Int): () -> Unit {
    override fun invoke() {
        if (activity.isEditing && activity.editingPosition == position) {
            activity.resetForm()
            activity.editPanel?.setVisible(false)
        }
        activity.studentAdapter?.removeAt(position)
    }
}
