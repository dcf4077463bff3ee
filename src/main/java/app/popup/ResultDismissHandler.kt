/*
 * Dismiss listener shared by TimePickerPopup ($id 0), AnalyzeRecordDialog ($id 1) and
 * VocabularyStatusPopup ($id 2), picked by constructor. Each case sets the host window alpha back
 * to 1.0. The dialog case first stops recording and clears its handler so that nothing keeps
 * running after it closes.
 */
package app.popup

import android.widget.PopupWindow
import app.filter.VocabularyStatusPopup
import v6.AnalyzeRecordDialog
import app.util2.setWindowAlpha

class ResultDismissHandler : PopupWindow.OnDismissListener {
    val `$id`: Int
    val `$popup`: Any

    override fun onDismiss() {
        when (this.`$id`) {
            0 -> {
                val popup = `$popup` as TimePickerPopup
                setWindowAlpha(popup.context, 1.0f)
            }

            1 -> {
                val dialog = `$popup` as AnalyzeRecordDialog
                dialog.audioRecorder?.stopRecording()
                // Passing null removes every pending callback and message on that handler, not
                // just a specific one.
                dialog.handler.removeCallbacksAndMessages(null)
                setWindowAlpha(dialog.context, 1.0f)
            }

            else -> {
                val popup = `$popup` as VocabularyStatusPopup
                setWindowAlpha(popup.context, 1.0f)
            }
        }
    }

    constructor(vocabularyStatusPopup: VocabularyStatusPopup) {
        this.`$id` = 2
        this.`$popup` = vocabularyStatusPopup
    }

    constructor(timePickerPopup: TimePickerPopup) {
        this.`$id` = 0
        this.`$popup` = timePickerPopup
    }

    constructor(analyzeRecordDialog: AnalyzeRecordDialog) {
        this.`$id` = 1
        this.`$popup` = analyzeRecordDialog
    }
}
