/*
 * Renders "共计 N 位学员转入" (N students transferred in), coloring N through ThemeColorAction; N counts
 * every list entry, and a null studentList throws.
 */
package app.dialog2

import app.span.SpannableScope
import com.telriro.teacher.view.dialog.TransferInStudentConfirmDialog

class TotalCountAction(private val dialog: TransferInStudentConfirmDialog) :
    Function1<SpannableScope, Unit> {

    override fun invoke(builder: SpannableScope) {
        builder.addText("共计", null)
        builder.addText(dialog.studentList!!.size.toString(), ThemeColorAction)
        builder.addText("位学员转入", null)
    }
}
