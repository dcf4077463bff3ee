/*
 * Closes the transfer confirm dialog when the bound view is tapped; the view argument is ignored.
 */
package app.dialog2

import com.telriro.teacher.view.customView.RTextView
import com.telriro.teacher.view.dialog.TransferInStudentConfirmDialog

class DismissAction(private val dialog: TransferInStudentConfirmDialog) : (RTextView) -> Unit {
    override fun invoke(view: RTextView) {
        dialog.dismiss()
    }

}
