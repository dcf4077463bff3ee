/*
 * Closes the input dialog, writes the confirmed name into the map of the row at position under
 * "fileName", and then redraws only that row.
 */
package app.classmanager.callback

import app.dialog2.InputDialog
import app.util2.putValue
import com.telriro.teacher.ui.classManager.activity.AddClassFileUploadActivity

class FileRenameCallback(
    val activity: AddClassFileUploadActivity,
    val position: Int,
    val defaultName: String?,
) : InputDialog.OnInputConfirmListener {
    override fun onConfirm(first: InputDialog?, text: String?) {
        first?.dismiss()

        val adapter = activity.adapter
        val item = adapter?.getItem(position) as MutableMap<String, Any?>?
        if (item != null) {
            // Only a null text falls back to defaultName; an empty string is stored as it is.
            item.putValue("fileName", if (text != null) text else defaultName)
        }
        adapter?.notifyItemChanged(position)
    }
}
