package app.classmanager.callback

import app.dialog2.InputDialog
import app.util2.putValue
import com.telriro.teacher.ui.classManager.activity.AddClassFileUploadActivity

class RemarkCallback(
    val activity: AddClassFileUploadActivity,
    val position: Int,
) : InputDialog.OnInputConfirmListener {
    override fun onConfirm(first: InputDialog?, text: String?) {
        first?.dismiss()

        val adapter = activity.adapter
        val item = adapter?.getItem(position) as MutableMap<String, Any?>?
        if (item != null) {
            // Unlike the file name, a null input does not keep any previous value. It stores an
            // empty string.
            item.putValue("remark", text ?: "")
        }
        adapter?.notifyItemChanged(position)
    }
}
