/*
 * Handles a button of the transfer-record dialog. It dismisses the dialog, hides the keyboard and
 * reads the trimmed input. With resultStatus true it sends status 0 only when text was entered;
 * otherwise it sends -1 with the text, empty or not.
 */
package report.ui

import android.content.DialogInterface
import android.widget.EditText
import com.blankj.utilcode.util.KeyboardUtils
import com.telriro.teacher.ui.classManager.fragment.ClassStudentTransferInRecordFragment

class TransferLogDialogListener(
    val input: EditText,
    val resultStatus: Boolean,
    val fragment: ClassStudentTransferInRecordFragment,
    val logId: String
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        KeyboardUtils.hideSoftInput(input)
        val str = input.getText().toString().trim();
        if (resultStatus) {
            // Blank or whitespace-only input trims to empty and sends nothing.
            if (!str.isEmpty()) {
                fragment.updateTransferStatus(logId, 0, str)
            }
        } else {
            fragment.updateTransferStatus(logId, -1, str)
        }
    }
}
