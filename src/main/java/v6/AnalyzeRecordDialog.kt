/*
 * Hold-to-record dialog. Touching down on the mic image lets RecordTouchListener start the shared
 * AudioRecorder writing to a fixed temp file. It also posts VolumeUpdateRunnable on the
 * main-looper handler, which refreshes both volume bars and the timer every 100 ms until isStopped
 * is set. Releasing or cancelling the touch calls stopRecording, which discards takes under 500
 * ms. Longer takes are copied to a per-question file, reported through OnRecordFinishedListener,
 * and the dialog is dismissed. The recording state lives in public fields that the touch listener
 * and the runnable read and write directly.
 */
package v6

import android.annotation.SuppressLint
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.export.StoragePaths
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.telriro.teacher.R
import com.telriro.teacher.view.customView.java.VolumeProgressView
import media.AudioRecorder
import app.filter.BasePopup
import app.popup.ResultDismissHandler
import n1.FileUtils
import app.presenter2.ClickHandler
import app.util2.showCenterToast
import java.io.File

/**
 * 解析录音弹窗
 * 长按录音按钮录音，录制完成后回调录音文件路径与时长
 */
class AnalyzeRecordDialog(
    context: Context,
    questionId: String,
    var questionIndex: Int,
    var recordListener: OnRecordFinishedListener?
) : BasePopup(context) {

    /**
     * Receives questionIndex as it stands when recording ends, the copied file's path, and the
     * hold time in milliseconds.
     */
    interface OnRecordFinishedListener {
        fun onRecordFinished(index: Int, filePath: String, duration: Long)
    }

    companion object {
        const val INITIAL_STATE = 0
    }

    // Views
    var leftVolumeView: VolumeProgressView? = null
    var rightVolumeView: VolumeProgressView? = null
    var timerText: TextView? = null
    var cancelButton: TextView? = null
    var touchButton: ImageView? = null

    // Recording state
    var audioRecorder: AudioRecorder? = null
    /**
     * Set on stop, or when starting fails. It both makes stopRecording run once per take and ends
     * the runnable's 100 ms loop.
     */
    var isStopped = false
    /**
     * Milliseconds from touch-down to stop, measured by the wall clock rather than read from the
     * file.
     */
    var recordDuration = 0L
    /**
     * One fixed scratch name shared by every dialog, overwritten on each take.
     */
    var tempFilePath = ""
    /**
     * Built once from questionId and questionIndex. A later change to questionIndex alters the
     * index reported to the listener, but not this name.
     */
    var outputFileName = ""
    /**
     * Wall-clock millis at a successful touch-down; both the timer and recordDuration subtract
     * from it.
     */
    var recordStartTime = 0L

    /**
     * Bound to the main looper, so the volume runnable updates views on the UI thread.
     */
    val handler = RecordHandler(Looper.getMainLooper())

    /**
     * For example, questionId "q7" with index 2 gives tempDir + "analyze_q7_2.aac".
     */
    init {
        // 初始化输出文件名
        outputFileName = StringBuilder()
            .append(StoragePaths.tempDir)
            .append("analyze_")
            .append(questionId)
            .append('_')
            .append(questionIndex)
            .append(".aac")
            .toString()

        tempFilePath = StringBuilder().run {
            append(StoragePaths.tempDir)
            append("analyze_record.aac")
            toString()
        }

        // Called last, after both paths are set, so anything it sets in motion sees them filled.
        initPopup()
    }

    override fun getLayoutId() = R.layout.dialog_record_analyze

    override fun initViews(view: View?) {
        leftVolumeView = view?.findViewById(R.id.lv_volume_left)
        rightVolumeView = view?.findViewById(R.id.lv_volume_right)
        timerText = view?.findViewById(R.id.tv_timer)
        cancelButton = view?.findViewById(R.id.tv_cancel)
        touchButton = view?.findViewById(R.id.iv_mic)
    }

    override fun initData() {}

    @SuppressLint("ClickableViewAccessibility")
    override fun initListeners() {
        cancelButton?.run {
            setOnClickListener(ClickHandler(this@AnalyzeRecordDialog))
        }
        touchButton?.run {
            setOnTouchListener(RecordTouchListener(this@AnalyzeRecordDialog))
        }
        setOnDismissListener(ResultDismissHandler(this@AnalyzeRecordDialog))
    }

    fun stopRecording(
        timerText: TextView?,
        leftVolumeView: VolumeProgressView?,
        rightVolumeView: VolumeProgressView?
    ) {
        // A second stop for the same take returns here. The same happens for a touch-up that
        // follows a failed start.
        if (isStopped) return
        audioRecorder?.stopRecording()
        isStopped = true
        recordDuration = System.currentTimeMillis() - recordStartTime
        leftVolumeView?.setVolume(0)
        rightVolumeView?.setVolume(0)
        // For example, a 300 ms press deletes the temp file, resets the prompt, shows a toast and
        // leaves the dialog open. A 1200 ms press goes on to the copy below.
        if (recordDuration < 500L) {
            LogUtils.d("录制短")
            val tempFile = File(tempFilePath)
            if (tempFile.exists()) {
                tempFile.delete()
                LogUtils.d("删除音频")
            }
            timerText?.text = "长按录制语音"
            showCenterToast(ToastUtils(), "录制时间过短，请重新录制!")
            return
        }
        // The take is copied out of the shared temp file, so the next touch-down can overwrite
        // that file safely.
        FileUtils.copy(tempFilePath, outputFileName)
        timerText?.text = "长按录制语音"
        recordListener?.onRecordFinished(questionIndex, outputFileName, recordDuration)
        dismiss()
    }
}
