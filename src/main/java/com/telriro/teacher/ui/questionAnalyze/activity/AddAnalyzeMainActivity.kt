/*
 * Loads one question's analysis data, shows it as a list, and lets the teacher add a text or voice
 * analysis and link grammars to each item before submitting. initData reads the intent extras and
 * loadData posts a signed detail request. onRefresh turns a detail result into a list of mutable
 * maps: an optional type 2 listening header followed by type 1 question items. Recording, grammar
 * events and playback callbacks write string keys such as "key_file_Path", "grammars" and
 * "KEY_IS_PLAY" into those maps in place. Submitting uploads any recordings, then saveAnalysis
 * builds the request from the same maps, and onAdded handles the result.
 */
package com.telriro.teacher.ui.questionAnalyze.activity

import android.app.ActivityOptions
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.classmanager.callback.ViewEventListener
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.bean.UploadFileInfo
import com.telriro.teacher.base.event.AddAnalyzeEvent
import com.telriro.teacher.base.event.LinkGrammarEvent
import com.telriro.teacher.base.event.ToGrammarDetailEvent
import com.telriro.teacher.ui.questionAnalyze.adapter.QuestionAnalyzeRcvAdapter
import com.telriro.teacher.view.LinearItemDecoration
import com.telriro.teacher.view.customView.RTextView
import com.telriro.teacher.view.customView.TitleBackView
import com.tencent.mmkv.MMKV
import consumer.AnalysisDetailConsumer
import consumer.AnalysisDetailErrorConsumer
import consumer.AnalysisSubmitConsumer
import consumer.AnalysisSubmitErrorConsumer
import app.dialog6.showDoubleToast
import app.util2.getDimenPixelSize
import app.util2.getValueOrDefault
import app.util2.reLogin
import app.util2.setVisible
import app.util2.buildSignedForm
import file.FileUtils
import listener.AnalyzeMainPrepareListener
import app.analyze.listener.PlayErrorListener
import app.analyze.listener.PlayStopListener
import listener.UploadCallback
import app.mvp.status.LoadStatusCallback
import app.mvp.status.validate
import app.rx.ApiServiceHolder
import app.helpers.SchedulerUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.request.load.LoadPresenter
import v6.AnalyzeRecordDialog
import request.RequestParams
import app.callback.ActivityRoute
import utils.AudioPlayer2
import app.export.FilePreviewHelper
import upload.FileUploadHelper
import app.audio.AudioPlayer2 as VoicePlayer

/**
 * 添加分析
 */
@ActivityRoute
class AddAnalyzeMainActivity : BaseWhiteStatusActivity(),
        LoadStatusCallback, View.OnClickListener,
        VoicePlayer.PreparedCallback, VoicePlayer.StopCallback {

    override fun getLayoutId(): Int = R.layout.activity_add_analyze_main_layout

    /**
     * The play button and the seek bar are wired here; the submit button is wired in initView.
     */
    override fun initListener() {
        super.initListener()

        findViewById<ImageView?>(R.id.iv_play_state)?.setOnClickListener(this)

        // Dragging sets seeking, which stops refreshPlayProgress from overwriting the thumb until
        // the touch ends.
        findViewById<SeekBar?>(R.id.sb_seek_bar)?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                seeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // The progress is in the same milliseconds that refreshPlayProgress copies from
                // currentPosition, so it can be passed to seekTo as it is; -1 appears only when
                // the bar is null.
                val position: Int = seekBar?.progress ?: -1
                if (position != -1) audioPlayer?.mediaPlayer?.seekTo(position)
                seeking = false
            }
        })
    }

    /**
     * Created on the first successful onRefresh; its items are HashMap<String, Any> instances that
     * other methods read and change by position.
     */
    var adapter: QuestionAnalyzeRcvAdapter? = null
    var questionId: String? = null
    /**
     * Set only for listening groups in onRefresh; it is the source for the first tap on the play
     * button.
     */
    var voicePath: String? = null

    /**
     * Read from the intent and sent with the detail request.
     */
    private var iden: String? = null

    /**
     * 录音播放器
     */
    var voiceRecorder: VoicePlayer? = null

    var handler: Handler? = null

    /**
     * 听力播放
     */
    var audioPlayer: AudioPlayer2? = null

    //滚动条是否滚动中
    private var seeking = false

    private var playbackOffset = 0L
    /**
     * Shown as is in tv_duration on each refreshPlayProgress call.
     */
    var durationText = ""
    /** Length of the listening audio in ms, set once it is prepared (AudioPreparedListener). */
    var duration = 0L
    /**
     * Set only by pausePlayback; onClick resumes playback only while this is true.
     */
    var pausedByUser = false

    val presenter by lazy { LoadPresenter() }

    /**
     * The presenter is attached at construction, so its view is already set by the time loadData
     * and saveAnalysis call checkViewAttached.
     */
    init {
        presenter.attachView(this)
    }

    /**
     * 暂停听力播放
     */
    fun pausePlayback() {
        // Does nothing unless the listening player reports it is playing. Because onStop also
        // calls this, leaving the screen counts as a user pause, and the next tap resumes.
        audioPlayer?.apply {
            if (isPlaying) {
                mediaPlayer?.let {
                    it.pause()
                    isPlaying = false
                }
                pausedByUser = true
                findViewById<ImageView?>(R.id.iv_play_state)?.isSelected = false
            }
        }
    }

    /**
     * 开始语音录入
     */
    fun startVoiceRecord(questionId: String, position: Int) {
        // The dialog reports back with the same position. On success, the recording path and
        // duration go into that item's map, where the submit handler and saveAnalysis later read
        // "key_file_Path".
        val recordDialog = AnalyzeRecordDialog(this, questionId, position,
                object : AnalyzeRecordDialog.OnRecordFinishedListener {
                    override fun onRecordFinished(position: Int, filePath: String, duration: Long) {
                        // If the file is missing, the item map is left unchanged and only a toast
                        // is shown.
                        if (FileUtils.isFileExists(filePath)) {
                            (adapter?.data?.get(position) as HashMap<String, Any>).apply {
                                this["key_file_Path"] = filePath
                                this["key_record_Time"] = duration
                            }
                            adapter?.notifyItemChanged(position)
                        } else ToastUtils.showShort("录音失败了，请重试!")
                    }
                })
        recordDialog.showAtBottom(findViewById<RecyclerView>(R.id.rcv), false)
    }

    /**
     * 将已收集到的解析内容保存到后端
     */
    fun saveAnalysis(fileUrls: List<UploadFileInfo>?) {
        // Builds one entry for each type 1 item. The type 2 listening header is never sent.
        val analyzeParams: MutableList<HashMap<String, Any?>> = arrayListOf()

        //整理解析文本参数
        adapter!!.data.forEach {
            if (it.getValueOrDefault("type", 0) == 1) {
                val item: HashMap<String, Any?> = hashMapOf()
                item["analysis"] = it.getValueOrDefault("key_text_analyze", "")
                item["questionId"] = it.getValueOrDefault("questionId", "")
                (it["grammars"] as? List<*>)?.let { grammars ->
                    if (grammars.isNotEmpty()) {
                        val ids: MutableList<Any?> = ArrayList()
                        grammars.forEach { grammar ->
                            ids.add((grammar as Map<String, Any>).getValueOrDefault("grammarId", ""))
                        }
                        item["grammarIds"] = ids
                    }
                }
                // Attaches the accessUrl of the first uploaded file whose filePath equals this
                // item's recording path. For example, an item path "/r/a.aac" matched by an upload
                // with that filePath gets that upload's accessUrl as analysisPath.
                fileUrls?.apply {
                    val path = it.getValueOrDefault("key_file_Path", "")
                    find { path == it.filePath }?.apply {
                        item["analysisPath"] = accessUrl
                    }
                }
                analyzeParams.add(item)
            }
        }

        val params = RequestParams(null)
        // The token is read from MMKV; if it is missing, the request carries an empty string.
        val token: String = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: ""
        params.put("token", token)
        params.putList(analyzeParams)
        presenter.checkViewAttached()
        presenter.view?.showLoading("保存中...")
        // The form is signed only after every parameter is added. The call runs on the io
        // scheduler, its result is delivered on the main thread, and the disposable is registered
        // with the presenter.
        val requestBody = params.buildSignedForm()
        val disposable = ApiServiceHolder.service.addQuestionAnalysis(requestBody)
                .compose(SchedulerUtil.ioToMain())
                .subscribe(AnalysisSubmitConsumer(presenter), AnalysisSubmitErrorConsumer(presenter))
        presenter.addSubscription(disposable)
    }

    /**
     * Comes from the intent (default -1) and is passed back in AddAnalyzeEvent after a successful
     * save.
     */
    private var cacheIndex = -1

    override fun onStatusChanged(data: RequestParams, status: LoadStatus) {
        data.validate(status)
    }

    override fun onUpdated(data: RequestParams) {
    }

    override fun onDeleted(data: RequestParams) {
    }

    /** Shows ([show] true) or hides the loading state of [status] mode, with [msg]. */
    fun showLoadingView(show: Boolean, msg: String?, status: LoadStatus) = updateLoadState(show, msg, status)

    /**
     * "0000" confirms the save, notifies listeners and closes the screen; "0003" sends the user to
     * log in again; any other code shows the server message.
     */
    override fun onAdded(data: RequestParams) {
        when (data.code) {
            "0000" -> {
                ToastUtils.showShort("题目解析保存成功!")
                AddAnalyzeEvent(0, cacheIndex).sendEvent()
                finish()
            }
            "0003" -> {
                this.reLogin()
            }
            else -> ToastUtils.showShort(data.message)
        }
    }

    override fun onRefresh(data: RequestParams) {
        when (data.code) {
            "0000" -> {
                val datas = arrayListOf<Map<String, Any>>()

                //是否是听力题
                if (data.outPojoWithDef("groupQuestionId", "").isNotEmpty()) {
                    val lisResource = hashMapOf<String, Any>()
                    voicePath = data.outPojoWithDef("voicePath", "")
                    lisResource["type"] = 2
                    lisResource["content"] = data.outPojoWithDef("groupContent", "")
                    lisResource["no"] = data.outPojoWithDef("groupQuestionId", "")
                    lisResource["imagePath"] = data.outPojoWithDef("imagePath", "")
                    lisResource["voicePath"] = voicePath!!

                    datas.add(lisResource)

                    // Each question is copied into a new HashMap so that "type" can be added. If
                    // questions is not a list, only the header is shown.
                    val questions = data.getObject("questions")
                    if (questions is List<*>) {
                        questions.forEach {
                            val question = hashMapOf<String, Any>()
                            question.putAll(it as Map<out String, Any>)
                            question["type"] = 1
                            datas.add(question)
                        }
                    }
                    // The listening player area is visible only when the group has an audio path.
                    findViewById<FrameLayout>(R.id.fl_listen).setVisible(!voicePath.isNullOrEmpty())
                } else {
                    // Otherwise the whole payload is used as the single type 1 question.
                    val question = data.outPojoWhole() as HashMap<String, Any>
                    question["type"] = 1
                    datas.add(question)
                }
                if (datas.isEmpty()) statusView?.showEmpty()
                else statusView?.showContent()
                // The first successful load creates the adapter and configures the RecyclerView;
                // later loads only replace the list.
                adapter.let {
                    if (it == null) {
                        adapter = QuestionAnalyzeRcvAdapter(datas).apply {
                            // Taps on these child views are routed through ViewEventListener with
                            // this activity.
                            addChildClickViewIds(R.id.tvAnalyze, R.id.tvAnswersNum, R.id.llRecord,
                                    R.id.tvRemoveVoice, R.id.tvVoiceText, R.id.llAssociateGrammar)
                            setOnItemChildClickListener(ViewEventListener(this@AddAnalyzeMainActivity))
                        }
                        findViewById<RecyclerView>(R.id.rcv).apply {
                            layoutManager = LinearLayoutManager(this@AddAnalyzeMainActivity)
                            setHasFixedSize(true)
                            addItemDecoration(LinearItemDecoration(getDimenPixelSize(this@AddAnalyzeMainActivity,
                                    R.dimen.file_upload_space)))
                            // The qualified name is needed here because, inside apply, a bare
                            // adapter would refer to the RecyclerView's own property.
                            adapter = this@AddAnalyzeMainActivity.adapter
                        }
                    } else it.setList(datas)
                }

                // Submitting stays disabled until a detail load succeeds, because saveAnalysis
                // relies on adapter!!.
                findViewById<RelativeLayout>(R.id.rl_btn).isEnabled = true
            }
            "0003" -> {
                this.reLogin()
                statusView?.showError()
            }
            else -> {
                ToastUtils.showShort(data.message)
                statusView?.showError()
            }
        }
    }

    /**
     * 录音开始播放时切换为播放动画
     */
    override fun onPrepared(position: Int) {
        // A position of -1 means the listening player, which starts with play(voicePath, -1,
        // true). Only list item recordings are marked with "KEY_IS_PLAY" and animated.
        if (position == -1) return

        (adapter?.data?.get(position) as HashMap<String, Any>)["KEY_IS_PLAY"] = true

        //换个图片
        adapter?.getViewByPosition(position, R.id.iv_play)
                ?.takeIf { it is ImageView }?.apply {
                    this as ImageView
                    // The static image is cleared so that the AnimationDrawable background shows
                    // through while it runs.
                    setImageDrawable(null)
                    (background as AnimationDrawable).start()
                }
    }

    /**
     * Reverses onPrepared: it drops the flag, restores the voice image and rewinds a running
     * animation to frame 0.
     */
    override fun onStop2(position: Int) {
        if (position == -1) return

        (adapter?.data?.get(position) as HashMap<String, Any>).remove("KEY_IS_PLAY")

        //换个图片
        adapter?.getViewByPosition(position, R.id.iv_play)
                ?.takeIf { it is ImageView }?.apply {
                    this as ImageView
                    clearAnimation()
                    setImageResource(R.drawable.anim_voice)
                    (background as? AnimationDrawable)?.apply {
                        if (isRunning) {
                            stop()
                            selectDrawable(0)
                        }
                    }
                }
    }

    /**
     * Sends the token, questionId and iden as a signed form. LAYOUT loading covers the page until
     * onRefresh chooses content or error.
     */
    override fun loadData() {
        val params = RequestParams(null)
        val token: String = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: ""
        params.put("token", token)
        params.put("questionId", questionId)
        params.put("iden", iden)
        presenter.checkViewAttached()
        presenter.view?.showLoading("请求中...", LoadStatus.LAYOUT)
        val requestBody = params.buildSignedForm()
        val disposable = ApiServiceHolder.service.getQuestionAnalysis(requestBody)
                .compose(SchedulerUtil.ioToMain())
                .subscribe(AnalysisDetailConsumer(presenter), AnalysisDetailErrorConsumer(presenter))
        presenter.addSubscription(disposable)
    }

    var selectedPosition = -1

    /**
     * -1 means that no recording is waiting on a permission result.
     */
    private var pendingRecordPosition = -1

    /**
     * Type 0 links the event's grammar map to the item at position, creating the list if it is
     * absent; any other type unlinks the matching entry. For example, with grammars
     * [{grammarId:"g1"}], adding "g1" returns with no change, while adding "g2" appends it and
     * redraws the item.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: LinkGrammarEvent?) {
        event?.apply {
            adapter?.apply {
                val dto = getItem(position) as HashMap<String, Any?>
                val grammars = dto["grammars"]
                LogUtils.d("event.map:$map")
                if (type == 0) {
                    if (grammars == null) {
                        val list: ArrayList<Any?> = ArrayList()
                        list.add(map)
                        dto["grammars"] = list
                        notifyItemChanged(position)
                    } else if (grammars is List<*>) {
                        //已关联的语法不重复添加
                        for (item in grammars) {
                            val id = (item as HashMap<String, Any>).getValueOrDefault("grammarId", "")
                            if (id == map.getValueOrDefault("grammarId", "")) return
                        }
                        (grammars as MutableList<Any?>).add(map)
                        LogUtils.d("grammars$grammars")
                        notifyItemChanged(position)
                    }
                } else {
                    // Removing from an item that has no grammars does nothing.
                    grammars ?: return
                    if (grammars is List<*>) {
                        // Only the first entry whose grammarId matches is removed, and the handler
                        // then returns.
                        for ((index, it) in grammars.withIndex()) {
                            val id = (it as HashMap<String, Any>).getValueOrDefault("grammarId", "")
                            if (id == map.getValueOrDefault("grammarId", "")) {
                                (grammars as MutableList<Any?>).removeAt(index)
                                notifyItemChanged(position)
                                return
                            }
                        }
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: ToGrammarDetailEvent?) {
        // Opens the grammar detail page with the ids and the item position; on API 21 and above it
        // uses a scene transition.
        event?.apply {
            val intent = Intent(this@AddAnalyzeMainActivity, GrammarDetailActivity::class.java).apply {
                putExtra("lexiconId", lexiconId)
                putExtra("typeId", typeId)
                putExtra("grammarId", grammarId)
                putExtra("questionId", this@AddAnalyzeMainActivity.questionId)
                putExtra("position", position)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this@AddAnalyzeMainActivity).toBundle())
            } else startActivity(intent)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Any recording that is playing is stopped first, so the two players never sound
            // together.
            R.id.iv_play_state -> {
                //播放前停止之前的录音
                voiceRecorder?.stop()

                // The first tap only creates the player, starts loading voicePath and returns.
                // Later taps toggle between pause and resume.
                if (audioPlayer == null) {
                    val player = AudioPlayer2(null)
                    audioPlayer = player
                    player.apply {
                        this.preparedListener = AnalyzeMainPrepareListener(this@AddAnalyzeMainActivity)
                        this.playbackListener = PlayStopListener(this@AddAnalyzeMainActivity)
                        this.errorListener = PlayErrorListener()
                        play(voicePath, -1, true)
                    }
                    ToastUtils.showLong("听力资源加载中...")
                    return
                }

                if (audioPlayer?.isPlaying == true) {
                    pausePlayback()
                } else if (pausedByUser) {
                    audioPlayer?.resume()
                    pausedByUser = false
                    findViewById<ImageView?>(R.id.iv_play_state)?.isSelected = true
                }
            }
            R.id.rl_btn -> {
                // Nothing is sent until the user confirms the dialog.
                supportFragmentManager.showDoubleToast(
                        "submitAnalyzeTips",
                        "即将提交您编辑的解析内容，请确认？",
                    "继续编辑",
                    "提交",
                    true) {
                    //上传音频文件
                    adapter?.apply {
                        val files: MutableList<UploadFileInfo> = mutableListOf()
                        // Collects the recordings of type 1 items that have a non-empty path, each
                        // paired with its questionId.
                        data.forEach {
                            //题目解析
                            if (it.getValueOrDefault("type", 0) == 1) {
                                val filePath = it.getValueOrDefault("key_file_Path", "")
                                if (filePath.isNotEmpty())
                                    files.add(UploadFileInfo(it.getValueOrDefault("questionId", ""),
                                            filePath))
                            }
                        }
                        // With no recordings, the text analyses are saved straight away; otherwise
                        // the upload runs first under an OPERATE loading state.
                        if (files.isEmpty()) {
                            saveAnalysis(null)
                            return@apply
                        }
                        showLoadingView(true, "正在上传音频文件...", LoadStatus.OPERATE)
                        FileUploadHelper.upload(files, UploadCallback(this@AddAnalyzeMainActivity))
                    }
                }
            }
        }
    }

    /**
     * A missing cacheIndex extra defaults to -1.
     */
    override fun initData() {
        intent?.apply {
            questionId = getStringExtra("questionId")
            iden = getStringExtra("iden")
            cacheIndex = getIntExtra("cacheIndex", -1)
        }
    }

    override fun initView() {
        findViewById<TitleBackView>(R.id.title_view).setTitle("添加解析")

        // isDuplicateParentStateEnabled makes the label follow rl_btn's enabled and pressed state,
        // so it looks disabled until data loads.
        findViewById<RelativeLayout>(R.id.rl_btn).addView(RTextView(this, null).apply {
            text = "提交解析"
            textSize = 15f
            setStrokeColor(MyApplication.getAppContext().resources.getColor(R.color.colorPrimary))
            applyStyle()
            setBackgroundColorNormal(MyApplication.getAppContext().resources.getColor(R.color.white))
            isDuplicateParentStateEnabled = true
        })

        // Pull-to-refresh and load-more are turned off; only over-scroll dragging stays on.
        refreshLayout?.setEnableRefresh(false)
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setEnableOverScrollDrag(true)

        findViewById<RelativeLayout>(R.id.rl_btn).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_btn).isEnabled = false
    }

    /**
     * When request code 111 is granted and a position is pending, recording starts for that item's
     * questionId, or for "" if the item has none.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        super.onPermissionsGranted(requestCode, perms)
        if (requestCode == 111) {
            if (pendingRecordPosition != -1) {
                val questionId =
                    (adapter?.getItem(pendingRecordPosition) as Map<String, Any?>?)
                        ?.getValueOrDefault("questionId", "") ?: ""
                startVoiceRecord(questionId, pendingRecordPosition)
            }
        }
    }

    /**
     * Back asks for confirmation before it closes, because edits live only in the adapter's maps.
     */
    override fun onBackPressed() {
        supportFragmentManager.showDoubleToast("exitActivityTips", "退出页面已编辑的内容将丢失，是否退出？",
           "继续编辑",
            "退出",
            false) {
            finish()
        }
    }

    /**
     * Detaches the presenter, releases the listening player, clears pending handler messages and
     * stops any recording playback.
     */
    override fun onDestroy() {
        super.onDestroy()

        presenter.detachView()

        audioPlayer?.let { it.release() }
        handler?.removeCallbacksAndMessages(null)
        voiceRecorder?.stop()
    }

    override fun onStop() {
        super.onStop()

        //暂停听力资源播放
        pausePlayback()
    }

    companion object {

        /**
         * 控制滑动条和时间的显示
         *
         * @param activity 当前activity对象
         */
        fun refreshPlayProgress(activity: AddAnalyzeMainActivity) {
            val currentTime = activity.audioPlayer?.mediaPlayer?.currentPosition?.toLong() ?: 0L
            if (!activity.seeking) activity.findViewById<SeekBar?>(R.id.sb_seek_bar)?.progress = currentTime.toInt()
            activity.findViewById<TextView?>(R.id.tv_position)?.text =
                    FilePreviewHelper.formatDuration(currentTime, false)
            activity.findViewById<TextView?>(R.id.tv_duration)?.text = activity.durationText
        }
    }
}
