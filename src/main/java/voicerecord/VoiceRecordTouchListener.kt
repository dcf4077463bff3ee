/*
 * Serves two touch targets, chosen by constructor: the recording button of the detail screen in
 * mode 0, and text selection through SelectTextHelper.onTextTouch in mode 1. For recording,
 * touch-down creates the record directory if it is missing and starts the shared AudioRecorder
 * writing AAC to the activity's record path. It also resets the time display and starts
 * RecordTimerTask. Touch-up or cancel passes the time and volume views to the activity's
 * stopRecording.
 */
package voicerecord

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.telriro.teacher.R
import com.telriro.teacher.ui.vocabulary.activity.VocabularyVoiceRecordDetailActivity
import com.telriro.teacher.view.customView.java.VolumeProgressView
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.SelectTextHelper
import media.AudioRecorder
import app.export.StoragePaths
import com.blankj.utilcode.util.ToastUtils
import java.io.File

/**
 * 录音按钮触摸监听，mode 为 1 时交给 SelectTextHelper 处理
 */
class VoiceRecordTouchListener : View.OnTouchListener {
    private val target: Any
    private val mode: Int
    constructor(activity: VocabularyVoiceRecordDetailActivity) { this.target = activity; this.mode = 0 }
    constructor(helper: SelectTextHelper) { this.target = helper; this.mode = 1 }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (this.mode) {
            0 -> {
                val activity = this.target as VocabularyVoiceRecordDetailActivity
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        val tvTalkTime = activity.findCachedViewById(R.id.tv_talk_time) as TextView?
                        val recordDir = File(StoragePaths.recordDir)
                        if (!recordDir.exists()) {
                            recordDir.mkdirs()
                        }
                        val outputPath = File(activity.recordPath).absolutePath
                        // One AudioRecorder instance is created lazily and then reused across
                        // presses.
                        if (AudioRecorder.instance == null) {
                            AudioRecorder.instance = AudioRecorder()
                        }
                        val recorder = AudioRecorder.instance
                        activity.recorder = recorder
                        if (recorder?.startRecording(outputPath, "aac") != true) {
                            // Nothing is recorded, so the coming touch-up has nothing to stop or save.
                            activity.recordStopped = true
                            ToastUtils.showShort("录音失败，请检查麦克风权限!")
                            return false
                        }
                        // recordStopped is cleared before the timer task is posted, because
                        // RecordTimerTask stops itself as soon as it sees the flag set.
                        activity.recordStopped = false
                        activity.recordDuration = 0L
                        tvTalkTime?.text = "00:00"
                        // The start time is taken only after startRecording has succeeded, so the
                        // displayed duration counts from the real start.
                        activity.recordStartTime = System.currentTimeMillis()
                        val task = RecordTimerTask(activity)
                        activity.handler.postDelayed(task, 100)
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        val tvTalkTime = activity.findCachedViewById(R.id.tv_talk_time) as TextView?
                        val volumeProgressViewLeft = activity.findCachedViewById(R.id.vpv_left) as VolumeProgressView?
                        val volumeProgressViewRight = activity.findCachedViewById(R.id.vpv_right) as VolumeProgressView?
                        activity.stopRecording(tvTalkTime, volumeProgressViewLeft, volumeProgressViewRight)
                    }
                }
                // false is returned for every action, so this listener never marks the touch as
                // consumed.
                return false
            }
            else -> { return SelectTextHelper.onTextTouch(this.target as SelectTextHelper, v, event) }
        }
    }
}
