/*
 * Closes the input dialog and shows the entered remark in the rtv_edt_remark view, marking it
 * selected. Null or empty input restores the placeholder prompt and clears the selected state, so
 * the selected flag tells whether a real remark is shown.
 */
package app.classmanager.callback

import app.dialog2.InputDialog
import com.telriro.teacher.R
import com.telriro.teacher.ui.classManager.activity.StudentInformationSupplementActivity
import com.telriro.teacher.view.customView.RTextView

class RemarkInputListener(
    private val activity: StudentInformationSupplementActivity
) : InputDialog.OnInputConfirmListener {

    override fun onConfirm(dialog: InputDialog?, content: String?) {
        dialog?.dismiss()
        if (content == null || content.length == 0) {
            activity.findViewById<RTextView>(R.id.rtv_edt_remark).text = "请在此追加备注信息"
            activity.findViewById<RTextView>(R.id.rtv_edt_remark).isSelected = false
            return
        }
        activity.findViewById<RTextView>(R.id.rtv_edt_remark).text = content
        activity.findViewById<RTextView>(R.id.rtv_edt_remark).isSelected = true
    }
}
