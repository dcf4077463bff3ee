/*
 * Collects the studentId of each Map entry in the dialog's student list and passes them, with the
 * out and in class ids, to the confirm listener; entries that are not maps are dropped, and a null
 * studentList throws.
 */
package app.dialog2

import app.util2.getValueOrDefault
import com.telriro.teacher.view.customView.RTextView
import com.telriro.teacher.view.dialog.TransferInStudentConfirmDialog

class ConfirmTransferAction(private val dialog: TransferInStudentConfirmDialog) : (RTextView) -> Unit {

    override fun invoke(view: RTextView) {
        val ids = dialog.studentList!!.mapNotNull {
            if (it is Map<*, *>) {
                it.getValueOrDefault("studentId", "")
            } else {
                null
            }
        }
        dialog.confirmListener?.invoke(dialog.outClassId, dialog.inClassId, ids)
    }
}
