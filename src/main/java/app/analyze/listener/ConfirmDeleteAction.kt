/*
 * Confirmation callback bound to one adapter position; a false answer does nothing.
 */
package app.analyze.listener

import com.telriro.teacher.ui.questionAnalyze.activity.AddAnalyzeMainActivity
import app.util2.getValueOrDefault

/**
 * On confirmation, passes the item's questionId and position to
 * [AddAnalyzeMainActivity.startVoiceRecord].
 */
internal class ConfirmDeleteAction(
    private val activity: AddAnalyzeMainActivity,
    private val position: Int,
) : (Boolean) -> Unit {
    override fun invoke(confirmed: Boolean) {
        if (confirmed) {
            val adapter = activity.adapter
            // qid stays empty when the adapter is missing, the row is null or its questionId comes
            // back null, and startVoiceRecord is still called with it.
            var qid = ""
            if (adapter != null) {
                val e: Map<String, Any?>? = adapter.getItem(position) as Map<String, Any?>?
                if (e != null) {
                    qid = e.getValueOrDefault("questionId", "") ?: ""
                }
            }
            activity.startVoiceRecord(qid, position)
        }
    }
}
