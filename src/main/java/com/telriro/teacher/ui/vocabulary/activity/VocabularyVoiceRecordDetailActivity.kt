/*
 * Records, plays and submits the voice for one word, in a mode chosen by the wordStatus extra.
 * initData reads the extras and derives voicePath from wordId. initView builds the record UI only
 * when wordStatus is 1, and the submit button starts disabled. loadData posts a DelayedAction
 * after one second, and onPermissionsGranted then fetches the word's record detail. When recording
 * ends, stopRecording keeps only takes of at least 500 ms: it copies the temp file to voicePath
 * and enables playback and submit. Playback uses the local file in record mode and remotePath
 * otherwise. onPrepared and onStop2 switch the play icon between its animation and a still image.
 */
package com.telriro.teacher.ui.vocabulary.activity

import app.course.actions.DelayedAction
import android.annotation.SuppressLint
import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.ui.listener.DialogClickHandler
import com.blankj.utilcode.util.ToastUtils
import org.greenrobot.eventbus.EventBus
import com.blankj.utilcode.util.LogUtils
import com.classic.common.MultipleStatusView
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.view.customView.RTextView
import com.telriro.teacher.view.customView.java.VolumeProgressView
import app.export.DialogCancelAction
import app.export.StoragePaths
import app.consumer.LoadResultConsumer
import app.consumer.SwitchConsumer
import app.dialog2.CommonDialog
import app.dialog.listeners.CameraVoiceDialogListener
import app.helpers.MmkvStringReader
import app.audio.AudioPlayer2
import media.AudioRecorder
import app.rx.ApiServiceHolder
import voicerecord.VoiceRecordTouchListener
import request.RequestParams
import app.helpers.SchedulerUtil
import io.reactivex.internal.functions.Functions
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ScreenUtils
import app.util2.buildSignedForm
import app.util2.setViewWidth
import app.util2.setVisible
import app.util2.showCenterToast
import app.util2.showShortToast
import java.io.File

@SuppressLint("HandlerLeak")
class VocabularyVoiceRecordDetailActivity : BaseWhiteStatusActivity(), View.OnClickListener,
    AudioPlayer2.StopListener, AudioPlayer2.PreparedCallback {
    lateinit var wordId: String
    lateinit var lexiconName: String
    /**
     * Per-word file in the record directory, set in initData, that keeps the accepted recording;
     * onDestroy deletes it.
     */
    lateinit var voicePath: String
    var remotePath: String? = null
    var recorder: AudioRecorder? = null
    /**
     * Once true, stopRecording does nothing, so each recording's result is handled once.
     */
    var recordStopped = false

    /**
     * Length of the last take in milliseconds; 500 is the minimum kept and the minimum that
     * enables submit.
     */
    var recordDuration = 0L
    var player: AudioPlayer2? = null
    var recordStartTime = 0L
    /**
     * Temp file behind the current take; stopRecording either copies it to voicePath or deletes
     * it.
     */
    val recordPath = "${StoragePaths.tempDir}vocabulary_record.aac"
    /**
     * -1 when the opening intent carries no position.
     */
    var position: Int = -1

    /**
     * 1 selects record mode; any other value hides the recorder and plays remotePath.
     */
    var wordStatus: Int = 0

    companion object{
        const val DEFAULT_VALUE: Int = 0
    }

    override fun onPrepared(id: Int) {
        //播放开始后将图标换成动态播放效果
        (findCachedView(R.id.iv_voice_play) as ImageView).setImageDrawable(null)
        val drawable = (findCachedView(R.id.iv_voice_play) as ImageView).background as AnimationDrawable
        drawable.start()
        //更新时长
        if (wordStatus != 1) {
            // Only outside record mode, where the duration comes from the player; in record mode
            // stopRecording already wrote it. A 2500 ms file shows "2s".
            val duration = player?.mediaPlayer?.duration?.toLong() ?: 0L
            if (duration > 0L) {
                (findCachedView(R.id.tv_voice_time) as TextView).text = "${(duration / 1000).toInt()}s"
            }
        }
    }

    override fun onStop2(id: Int) {
        (findCachedView(R.id.iv_voice_play) as ImageView).clearAnimation()
        (findCachedView(R.id.iv_voice_play) as ImageView).setImageResource(2131558420)
        // The type is checked first because the direct cast would throw when the background is not
        // an animation.
        if ((findCachedView(R.id.iv_voice_play) as ImageView).background is AnimationDrawable) {
            val drawable = (findCachedView(R.id.iv_voice_play) as ImageView).background as AnimationDrawable
            if (drawable.isRunning) {
                drawable.stop()
                // Rewinds to frame 0 so the idle icon rests on the first frame and not wherever
                // the animation stopped.
                drawable.selectDrawable(0)
            }
        }
    }


    override fun initData() {
        // Takes this screen off the bus if it is registered.
        setOpenEventBus(false)

        intent?.let {
            wordId = it.getStringExtra("wordId") ?: ""
            lexiconName = it.getStringExtra("lexiconName") ?: ""
            position = it.getIntExtra("position", -1)
            wordStatus = it.getIntExtra("wordStatus", 0)
        }
        // With wordId "12" the file is "12_vocabulary_record.aac" in the record directory; with no
        // wordId extra the name starts with "_".
        voicePath = "${StoragePaths.recordDir}${wordId}_vocabulary_record.aac"
    }

    override fun initView() {
        statusView = findCachedView(R.id.layoutStatusView) as MultipleStatusView?

        if (wordStatus == 1) {
            (findCachedView(R.id.tv_title) as TextView).text = "录音"
            //提交按钮
            val submitBtn = RTextView(this, null)
            submitBtn.text = "保存录音"
            submitBtn.setTextSize(15.0f)
            submitBtn.setBackgroundColorNormal(MyApplication.getAppContext().resources.getColor(2131099952))
            submitBtn.applyStyle()
            submitBtn.setStrokeColor(MyApplication.getAppContext().resources.getColor(2131099695))
            submitBtn.isDuplicateParentStateEnabled = true
            (findCachedView(R.id.rl_btn) as RelativeLayout).addView(submitBtn)
            setVisible(findCachedView(R.id.ll_record) as LinearLayout, true)
        } else {
            setVisible(findCachedView(R.id.ll_record) as LinearLayout, false)
        }

        //录制音频部分与播放部分布局适配
        setViewWidth(findCachedView(R.id.fl_voice) as FrameLayout, ScreenUtils.getScreenWidth() / 3)

        (findCachedView(R.id.fl_voice) as FrameLayout).setOnClickListener(this)
        //移除音频按钮
        (findCachedView(R.id.iv_remove_voice) as ImageView).setOnClickListener(this)
        //提交按钮
        (findCachedView(R.id.rl_btn) as RelativeLayout).setOnClickListener(this)
        (findCachedView(R.id.rl_btn) as RelativeLayout).isEnabled = false
        //录制按钮
        (findCachedView(R.id.iv_record) as ImageView?)?.setOnTouchListener(VoiceRecordTouchListener(this))
        showLoading(null, LoadStatus.LAYOUT)
    }

    override fun loadData() {
        // Waits one second before running DelayedAction; onDestroy clears it if the screen closes
        // first.
        handler.postDelayed(DelayedAction(this), 1000)
    }

    override fun getLayoutId(): Int = 2131492988

    override fun onClick(v: View?) {
        when (v?.id) {
            //播放语音
            R.id.fl_voice -> {
                // Taps are ignored until the frame is selected, which stopRecording does once a
                // take is kept.
                if (!v!!.isSelected) {
                    return
                }
                if (player == null) {
                    player = AudioPlayer2()
                    player?.playbackListener = this
                    player?.preparedListener = this
                }
                // A tap during playback stops it, so the frame acts as a play/stop toggle.
                if (player?.isPlaying == true) {
                    player?.stop()
                    return
                }
                LogUtils.d("准备播放")
                //判断当前播放的是代办语音还是已掌握语音
                var voicePath: String? = this.voicePath
                // The local shadow picks the playable source: the saved recording in record mode,
                // otherwise the remote path, which may still be null and is caught below.
                if (wordStatus != 1) {
                    voicePath = remotePath
                }
                if (TextUtils.isEmpty(voicePath)) {
                    showShortToast(this, "没找到音频文件!")
                    return
                }

                player?.play(voicePath!!,-1,false)
            }
            //移除音频
            R.id.iv_remove_voice -> {
                val mDialogClickListener = DialogClickHandler(this, v)
                val dialog = CommonDialog.Builder(this)
                dialog.setTitle("温馨提示")
                dialog.setMessage("是否移除当前的录音重新录制？")
                dialog.negativeText = "取消"
                dialog.negativeListener = DialogCancelAction
                dialog.positiveText = "移除"
                dialog.positiveListener = mDialogClickListener
                dialog.create().show()
            }
            //提交录音
            R.id.rl_btn -> {
                // Submitting is only offered in record mode.
                if (wordStatus != 1){
                    showShortToast(this,"当前状态无法上传!")
                    return
                }
                val listener = CameraVoiceDialogListener(this)
                val dialog = CommonDialog.Builder(this)
                dialog.setTitle("")
                dialog.setMessage("是否现在保存提交当前录音？")
                dialog.negativeText = "取消"
                dialog.negativeListener = DialogCancelAction
                dialog.positiveText = "保存"
                dialog.positiveListener = listener
                dialog.create().show()
            }
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        super.onPermissionsGranted(requestCode, perms)

        showLoading(loadingStatus = LoadStatus.LAYOUT)
        val jsonParams = RequestParams(null)
        // Puts userToken from the userLoginInfoFile store, or an empty default, into the request
        // as token.
        MmkvStringReader.putMmkvString(
            "userLoginInfoFile",
            "userToken",
            "",
            "mmkvWithID(USER_LOGIN_FI\u2026codeString(KEY_TOKEN, \"\")",
            jsonParams,
            "token"
        )
        jsonParams.put("wordId", wordId)

        // SwitchConsumer receives the detail response and LoadResultConsumer receives errors, both
        // on the main thread.
        ApiServiceHolder.service.getVoiceRecordDetail(jsonParams.buildSignedForm())
            .compose(SchedulerUtil.ioToMain())
            .subscribe(
                SwitchConsumer(this),
                LoadResultConsumer(this),
                Functions.EMPTY_ACTION,
                Functions.emptyConsumer()
            )

    }

    override fun onDestroy() {
        super.onDestroy()
        if (player != null) {
            player = null
        }
        // Drops the pending DelayedAction and any other posts so none runs against a destroyed
        // screen.
        handler.removeCallbacksAndMessages(null)
        //删除相关文件
        FileUtils.delete(recordPath)
        FileUtils.delete(voicePath)
    }

    override fun onPause() {
        super.onPause()
        // Playback stops when the screen leaves the foreground, which also resets the play icon
        // through onStop2.
        player?.stop()
    }

    private val viewCache = mutableMapOf<Int, View>()
    fun findCachedView(id: Int): View? {
        return viewCache.getOrPut(id) {
            findViewById<View>(id) ?: return null
        }
    }

    /** [findCachedView] under the name the recording listeners use. */
    fun findCachedViewById(id: Int): View? = findCachedView(id)

    /**
     * Whether this screen receives EventBus events. BaseActivity registers the screens annotated
     * with ActivityRoute; false takes this one off the bus.
     */
    fun setOpenEventBus(open: Boolean) {
        // Only unregistering is done here; passing true changes nothing.
        if (!open && EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    /** Shows ([show] true) or hides the loading state of [status] mode, with [msg]. */
    fun showLoading(show: Boolean, msg: String? = null, status: LoadStatus = LoadStatus.OPERATE) =
        updateLoadState(show, msg, status)

    /** Hides the loading state of [status] mode and shows [msg]; [code] picks the status view. */
    fun showError(show: Boolean, msg: String?, status: LoadStatus, code: Int) {
        // The message is toasted before the state update, which picks the status view from code.
        ToastUtils.showShort(msg)
        updateLoadState(show, msg, status, code)
    }
    class DetailHandler : Handler()
    /**
     * Shared handler for delayed work; onDestroy clears everything posted to it.
     */
    val handler: Handler = DetailHandler()

    fun updateSubmitButton() {
        (findCachedView(R.id.rl_btn) as RelativeLayout).isEnabled = recordDuration >= 500
    }
    fun stopRecording(tvVoiceContent: TextView?, vpAccessVoice: VolumeProgressView?, vpSubmitVoice: VolumeProgressView?) {
        if (!recordStopped) { // Prevent multiple calls
            recorder?.stopRecording()
            recordStopped = true
            // Wall-clock length of the take; a start at 10000 and a stop at 11700 gives 1700 ms.
            recordDuration = System.currentTimeMillis() - recordStartTime
            // Resets both volume meters whether or not the take is kept.
            vpAccessVoice?.setVolume(0)
            vpSubmitVoice?.setVolume(0)
            // Shorter takes are thrown away: the temp file is removed and the user is asked to
            // record again.
            if (recordDuration < 500) {
                LogUtils.d("录制短")
                val file = File(recordPath)
                if (file.exists()) {
                    file.delete()
                    LogUtils.d("删除音频")
                }
                tvVoiceContent?.text = "长按录制语音"
                ToastUtils().showCenterToast("录制时间过短，请重新录制!")

            } else {
                // Copies rather than moves, so the temp file stays until onDestroy deletes it.
                FileUtils.copy(recordPath, voicePath)
                (findCachedView(R.id.fl_voice) as FrameLayout).isEnabled = true
                (findCachedView(R.id.fl_voice) as FrameLayout).isSelected = true
                (findCachedView(R.id.tv_voice_time) as TextView).text = "${(recordDuration/1000).toInt()}s"

                val removeBtn = findCachedView(R.id.iv_remove_voice) as ImageView
                setVisible(removeBtn, true)

                tvVoiceContent?.text = "长按录制语音"
                updateSubmitButton()
            }
        }
    }
}
