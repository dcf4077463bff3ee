package app.ui.listener

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import app.util2.setVisible
import com.blankj.utilcode.util.FileUtils
import com.telriro.teacher.R
import com.telriro.teacher.ui.vocabulary.activity.VocabularyVoiceRecordDetailActivity

/**
 * Confirm button of a dialog, for several screens. The kind value picks the branch in onClick,
 * and only the public constructors set it, so each kind always pairs with the target type its
 * branch casts to. A new target needs its own constructor, an unused kind and a matching branch.
 */
class DialogClickHandler private constructor(
    private val kind: Int,
    private val target: Any,
    private val view: View?,
) : DialogInterface.OnClickListener {

    /**
     * 移除单词录音：[removeButton] 是被点的移除按钮。
     */
    constructor(activity: VocabularyVoiceRecordDetailActivity, removeButton: View?) : this(0, activity, removeButton)

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            else -> {
                dialog.dismiss()
                val activity = target as VocabularyVoiceRecordDetailActivity
                // The recording is dropped: playback stops, the file goes, and the play area and
                // the submit button return to their state before recording.
                activity.player?.stop()
                FileUtils.delete(activity.voicePath)
                activity.recordDuration = 0L
                activity.findCachedView(R.id.fl_voice)?.isSelected = false
                (activity.findCachedView(R.id.tv_voice_time) as TextView?)?.text = ""
                view?.setVisible(false)
                activity.updateSubmitButton()
            }
        }
    }
}
