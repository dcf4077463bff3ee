package app.analyze.listener

import app.util2.setVisible
import com.telriro.teacher.R
import com.telriro.teacher.ui.questionAnalyze.activity.AddAnalyzeMainActivity
import java.util.HashMap

/**
 * Clears the item's recording entries, stops the recorder and shows the
 * add-record view instead of the listen view.
 */
internal class RemoveItemAction(
    private val activity: AddAnalyzeMainActivity,
    private val position: Int,
) : () -> Unit {
    override fun invoke() {
        // The cast throws if the adapter or entry is null or not a HashMap. It throws before
        // anything is cleared or stopped.
        val map = activity.adapter?.data?.get(position) as HashMap<String, Any?>
        map.remove("key_file_Path")
        map.remove("key_record_Time")
        activity.voiceRecorder?.stop()
        activity.adapter?.getViewByPosition(position, R.id.fl_tap_listen)?.setVisible(false)
        activity.adapter?.getViewByPosition(position, R.id.tv_add_record)?.setVisible(true)
    }
}
