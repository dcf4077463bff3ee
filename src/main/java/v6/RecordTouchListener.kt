/*
 * Drives a take from touch events on the mic image. Touch-down prepares the temp directory and
 * reuses one shared AudioRecorder instance, creating it if needed. If recording starts, it resets
 * the dialog's timing state and schedules the first volume update. Both touch-up and cancel end in
 * the dialog's stopRecording.
 */
package v6

import android.view.MotionEvent
import android.view.View
import app.export.StoragePaths
import com.blankj.utilcode.util.ToastUtils
import media.AudioRecorder
import java.io.File

/**
 * 录音触摸监听器
 * 按下开始录音，抬起或取消时结束录音
 */
class RecordTouchListener(val dialog: AnalyzeRecordDialog) : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val timerText = dialog.timerText
                val dir = File(StoragePaths.tempDir)
                // The recorder writes under the temp directory, so the directory is created before
                // the first take.
                if (!dir.exists()) dir.mkdirs()
                val absolutePath = File(dialog.tempFilePath).absolutePath
                // One AudioRecorder is kept in its static instance and reused by every dialog.
                if (AudioRecorder.instance == null) {
                    AudioRecorder.instance = AudioRecorder()
                }
                val recorder = AudioRecorder.instance
                dialog.audioRecorder = recorder
                if (recorder?.startRecording(absolutePath, "aac") != true) {
                    // Nothing is recorded, so the coming touch-up has nothing to stop or send.
                    dialog.isStopped = true
                    ToastUtils.showShort("录音失败，请检查麦克风权限!")
                    return false
                }
                // Cleared only after a successful start, so that the runnable posted next keeps
                // looping.
                dialog.isStopped = false
                dialog.recordDuration = 0L
                timerText?.text = "00:00"
                dialog.recordStartTime = System.currentTimeMillis()
                // The first tick is 100 ms after the press. Each tick then posts the next one
                // itself.
                dialog.handler.postDelayed(VolumeUpdateRunnable(dialog), 100L)
            }
            MotionEvent.ACTION_UP -> {
                dialog.stopRecording(dialog.timerText, dialog.leftVolumeView, dialog.rightVolumeView)
            }
            MotionEvent.ACTION_CANCEL -> {
                dialog.stopRecording(dialog.timerText, dialog.leftVolumeView, dialog.rightVolumeView)
            }
        }
        // False is returned for every event, so this listener never claims the touch.
        return false
    }
}
