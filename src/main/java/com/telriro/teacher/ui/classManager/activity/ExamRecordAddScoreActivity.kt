/*
 * Lets a teacher enter a score for each student of a class and submit them as a new exam record.
 * initData reads the class id and the record's fields as JSON from the intent. loadData requests
 * the class's students, onError2 shows a "0000" reply as editable row maps, and updateScore writes
 * edited scores back into them. Submitting first uploads any paper or audio file named in the
 * record; with none it calls submitScores, and onHide handles that reply.
 */
package com.telriro.teacher.ui.classManager.activity

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.classmanager.callback.UploadResultCallback
import checks.ValueChecks
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.bean.UploadFileInfo
import com.telriro.teacher.base.event.AddExamRecordEvent
import com.telriro.teacher.ui.classManager.adapter.ExamRecordAddScoreAdapter
import com.telriro.teacher.view.customView.RTextView
import consumer.LoadErrorConsumer
import app.consumer.LoadSuccessConsumer
import app.base.listener.ProfileCallback
import app.dialog6.showDoubleToast
import app.util2.buildSignedForm
import app.util2.getMapList
import app.util2.getValueOrDefault
import app.util2.reLogin
import app.helpers.MmkvStringReader
import app.helpers.SchedulerUtil
import app.ui.listener.MultiClickListener
import app.loader.ErrorConsumer
import app.loader.PagePresenter
import loader.ResultConsumer
import app.rx.ApiServiceHolder
import request.RequestParams
import request.get
import upload.FileUploadHelper

class ExamRecordAddScoreActivity : BaseWhiteStatusActivity(), ProfileCallback, View.OnClickListener {

    companion object {
        const val defaultCode: Int = 0
    }

    private lateinit var classId: String
    /**
     * Only assigned in initData from the dataJson extra; submitScores adds the score list to it,
     * so it is also the submitted request body.
     */
    lateinit var data: RequestParams
    private var adapter: ExamRecordAddScoreAdapter? = null

    val presenter: PagePresenter by lazy { PagePresenter() }

    /**
     * Attaching here sets the presenter's view before any lifecycle method runs; onDestroy
     * detaches it.
     */
    init {
        presenter.attachView(this)
    }

    override fun onShow(data: RequestParams) {

    }

    /**
     * On "0000" it builds the adapter and layout manager on the first call and only swaps the list
     * afterwards, so the RecyclerView keeps one adapter across reloads; "0003" leads to reLogin.
     */
    override fun onError2(data: RequestParams) {
        when (data.getCode()) {
            "0000" -> {
                // Rows stay mutable maps because updateScore writes a "score" entry into them in
                // place.
                val mapList = data.getMapList() as MutableList<MutableMap<String, Any>>
                if (mapList.isEmpty()) {
                    statusView?.showEmpty()
                } else {
                    statusView?.showContent()
                }
                if (adapter == null) {
                    adapter = ExamRecordAddScoreAdapter(mapList)
                    adapter?.setOnItemClickListener(MultiClickListener(this))
                    (getCachedView(R.id.rcv) as RecyclerView).layoutManager =
                        LinearLayoutManager(MyApplication.getAppContext())
                    (getCachedView(R.id.rcv) as RecyclerView).adapter = adapter
                } else {
                    adapter?.setList(mapList)
                }
            }

            "0003" -> reLogin()
            else -> ToastUtils.showShort(data.getMessage())
        }
    }

    /**
     * On "0000" the event is sent before finish, and then the screen closes.
     */
    override fun onHide(data: RequestParams) {
        when (data.getCode()) {
            "0000" -> {
                ToastUtils.showShort("班级考试记录添加成功！")
                AddExamRecordEvent().sendEvent()
                finish()
            }

            "0003" -> reLogin()
            else -> ToastUtils.showShort(data.getMessage())
        }
    }

    override fun onRetry(data: RequestParams) {

    }

    override fun initData() {
        // Both extras are required; a missing one becomes an empty string, which shows an error
        // toast and finishes without setting data.
        classId = intent?.getStringExtra("classId") ?: ""
        val dataJson: String = intent?.getStringExtra("dataJson") ?: ""
        if (classId.isEmpty() || dataJson.isEmpty()) {
            ToastUtils.showShort("进入异常!")
            finish()
            return
        }

        data = RequestParams(dataJson)
    }

    override fun initView() {
        (getCachedView(R.id.rcv) as RecyclerView?)?.itemAnimator?.let {
            (it as SimpleItemAnimator).supportsChangeAnimations = false
        }
        (getCachedView(R.id.rtv_submit) as RTextView).setOnClickListener(this)
    }

    override fun getLayoutId(): Int = R.layout.activity_exam_record_add_score

    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.rtv_submit -> {

                    supportFragmentManager.showDoubleToast("submitTips", "确定提交当前考试记录？", "继续编辑", "确定", cancelCallback = {
                        // 有附件时先上传文件，否则直接提交成绩
                        var uploadFiles = arrayListOf<UploadFileInfo>()
                        data.get("documentFilePath")?.let {
                            // Each non-empty file path in the record becomes one upload entry:
                            // documentFilePath under paperPathName and audioFilePath under
                            // voicePathName.
                            if (ValueChecks.isNotEmpty(it)) {
                                uploadFiles.add(UploadFileInfo("paperPathName", it.toString()))
                            }
                        }
                        data.get("audioFilePath")?.let {
                            if (ValueChecks.isNotEmpty(it)) {
                                uploadFiles.add(UploadFileInfo("voicePathName", it.toString()))
                            }
                        }
                        if (uploadFiles.isNotEmpty()) {
                            showLoading("正在上传文件...", LoadStatus.OPERATE)
                            FileUploadHelper.upload(uploadFiles, UploadResultCallback(this))
                        } else {
                            // With neither file path set, the scores are posted at once.
                            submitScores()
                        }
                    })
                }

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    fun submitScores() {
        // One map per adapter row with a missing studentId sent as "" and a missing score as "0";
        // e.g. a row holding only studentId s1 is sent with score "0". With no adapter the list is
        // null.
        val examRecordAddList = adapter?.data?.map { item ->
            hashMapOf<String, Any>().apply {
                put("studentId", item.getValueOrDefault("studentId", ""))
                put("score", item.getValueOrDefault("score", "0"))
            }
        }

        data.putList(examRecordAddList)

        presenter.checkViewAttached()
        presenter.view?.showLoading("添加中...")
        // The form is signed after putList, so the score list is part of the signed body; request
        // number 1 goes to both consumers.
        val requestBody = data.buildSignedForm()
        val disposable = SchedulerUtil.applySchedulers(
            ApiServiceHolder.service.addExamRecord(requestBody),
            "RetrofitManager.service.\u2026chedulerUtils.ioToMain())"
        ).subscribe(ResultConsumer(presenter, 1), ErrorConsumer(presenter, 1))
        presenter.addSubscription(disposable)
    }

    override fun loadData() {
        val params = RequestParams(null)
        // Copies the stored token into params under "token", with an empty string as default,
        // before classId is added.
        MmkvStringReader.readInto(
            "userLoginInfoFile", "userToken", "",
            "mmkvWithID(USER_LOGIN_FI\u2026codeString(KEY_TOKEN, \"\")", params, "token"
        )
        params.put("classId", classId)
        presenter.checkViewAttached()
        presenter.view?.showLoading("请求中...", LoadStatus.LAYOUT)
        val disposable = presenter.studentModel.getStudentList(params.buildSignedForm())
            .subscribe(LoadSuccessConsumer(presenter), LoadErrorConsumer(presenter))
        presenter.addSubscription(disposable)
    }

    /**
     * position indexes adapter.data; the row is changed in place, so the next submitScores sends
     * the new score.
     */
    fun updateScore(position: Int, score: String) {
        val stringAnyMap = adapter?.data?.get(position) as HashMap<String, Any>?
        stringAnyMap?.put("score", score)
        adapter?.notifyItemChanged(position)
    }
    val viewCache: MutableMap<Int, View> = mutableMapOf()
    /**
     * Looks a view up once and caches it by id; a view that is not found is not cached, so later
     * calls search again and return null.
     */
    fun getCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id) // 使用 Activity 的 findViewById
            view?.let { viewCache[id] = it }
        }
        return viewCache[id]
    }
}
