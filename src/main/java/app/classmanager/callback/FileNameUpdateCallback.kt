/*
 * Confirms a file-name input dialog: it dismisses the dialog, stores the input (or defaultName
 * when the input is null) under "fileName" in the enclosure row at position, and redraws that row.
 */
package app.classmanager.callback

import app.dialog2.InputDialog
import com.telriro.teacher.ui.classManager.activity.StudentInformationSupplementActivity

class FileNameUpdateCallback(
    val activity: StudentInformationSupplementActivity,
    val position: Int,
    val defaultName: String
) : InputDialog.OnInputConfirmListener {
    override fun onConfirm(dialog: InputDialog?, input: String?) {
        if (dialog != null) {
            dialog.dismiss()
        }
        val item = activity.enclosureAdapter?.getItem(position) as HashMap<String, Any?>?
        if (item != null) {
            item.put("fileName", input ?: defaultName)
        }
        activity.enclosureAdapter?.notifyItemChanged(position)
    }
}
