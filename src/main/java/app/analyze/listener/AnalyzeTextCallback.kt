/*
 * Input-dialog confirm handler that edits one adapter row in place, relying on the activity's
 * selectedPosition having been set before the dialog opened.
 */
package app.analyze.listener

import com.telriro.teacher.ui.questionAnalyze.activity.AddAnalyzeMainActivity
import app.dialog2.InputDialog
import java.util.HashMap

/**
 * Writes the confirmed text into the selected item (key_text_analyze) and
 * refreshes that row.
 */
internal class AnalyzeTextCallback(
    private val activity: AddAnalyzeMainActivity,
) : InputDialog.OnInputConfirmListener {
    override fun onConfirm(dialog: InputDialog?, text: String?) {
        dialog?.dismiss()
        // Null text or a position of -1 leaves the data untouched, but the dialog has already been
        // closed above.
        if (text != null && activity.selectedPosition != -1) {
            val item = activity.adapter?.getItem(activity.selectedPosition) as HashMap<String, Any?>
            item["key_text_analyze"] = text
            activity.adapter?.notifyItemChanged(activity.selectedPosition)
        }
    }
}
