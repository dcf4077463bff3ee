/*
 * Shows a paged list of paper records from the server and lets the user start a new paper through
 * a dialog. loadPaperList sends a signed request with the stored token, the current pageNum and a
 * page size of 20. The response comes back to this view through LoadStatusConsumer. showError then
 * fills or appends to the adapter and updates the refresh layout and status view. showRetry
 * handles the creation response: it caches a question count, opens PaperBookTypeActivity and
 * reloads page 1. pageNum is shared state, reset to DEFAULT_FLAG by every reload path and derived
 * from the rows already shown on load-more.
 */
package com.telriro.teacher.ui.makePaper.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import app.export.DialogCancelAction
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.event.DownloadEvent
import com.telriro.teacher.base.event.MakePaperSuccessEvent
import com.telriro.teacher.mvp.eduResource.model.bean.DownloadInfo
import com.telriro.teacher.ui.eduResource.service.ResourceDownloadService
import com.telriro.teacher.ui.makePaper.adapter.PaperRecordListAdapter
import com.telriro.teacher.view.LinearItemDecoration
import app.quiz.bank.QuestionDetailStatusView
import app.dialog2.CommonDialog
import app.util2.buildSignedForm
import app.util2.getDimenPixelSize
import app.util2.getMapList
import app.util2.reLogin
import app.helpers.MmkvStringReader
import app.helpers.SchedulerUtil
import kotlinx.android.synthetic.main.activity_paper_record_list.*
import app.ui.listener.DialogClickHandler
import app.ui.listener.ViewEventDispatcher
import app.rx.ApiServiceHolder
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import presenter.DetailPresenter
import presenter.LoadStatusConsumer
import request.RequestParams
import app.callback.ActivityRoute
import ui.action.ActionTask
import com.blankj.utilcode.util.CacheDiskStaticUtils
import com.blankj.utilcode.util.ServiceUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

@ActivityRoute
class PaperRecordListActivity : BaseWhiteStatusActivity(), View.OnClickListener, QuestionDetailStatusView {
    /**
     * Created on first access; the init block touches it, so it exists and is attached to this
     * activity as soon as the object is constructed.
     */
    private val presenter: DetailPresenter by lazy { DetailPresenter() }
    /**
     * Page sent with the next request; while it equals DEFAULT_FLAG, the next list response
     * replaces the rows instead of appending to them.
     */
    private var pageNum = DEFAULT_FLAG
    var adapter: PaperRecordListAdapter? = null
    /**
     * Read only when permission request 1000 is granted; while it is null, no download is started.
     */
    var downloadInfo: DownloadInfo? = null

    init {
        presenter.attachView(this)
    }

    companion object {
        /**
         * First page number, and also the marker showError uses to choose between replacing rows
         * and appending them.
         */
        const val DEFAULT_FLAG = 1
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_paper_record_list
    }


    override fun initView() {
    }

    override fun initListener() {
        super.initListener()
        ll_create_paper.setOnClickListener(this)
        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Derives the next page from the rows already loaded at 20 per page: 40 rows give
                // 40 / 20 + 1 = 3, and 45 rows also give 3 through integer division. A null
                // adapter gives page 1.
                pageNum = (adapter?.data?.size ?: 0) / 20 + 1
                loadPaperList(status = LoadStatus.REFRESH)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = DEFAULT_FLAG
                loadPaperList(status = LoadStatus.REFRESH)
            }
        })
    }

    override fun initData() {

    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        super.onPermissionsGranted(requestCode, perms)
        when (requestCode) {
            1000 -> {
                downloadInfo?.let {
                    // Starts ResourceDownloadService with action "download" and the stored info as
                    // the "downloadInfo" extra.
                    Intent(this, ResourceDownloadService::class.java).also { intent ->
                        intent.action = "download"
                        intent.putExtra("downloadInfo", it)
                        ServiceUtils.startService(intent)
                    }
                }
            }
        }
    }

    override fun loadData() {
        // The first load keeps pageNum at its default and uses the LAYOUT status.
        loadPaperList(status = LoadStatus.LAYOUT)
    }

    private fun loadPaperList(status: LoadStatus) {
        val presenter = presenter
        // A page size of 20 here matches the divisor in onLoadMore and the end-of-list threshold
        // in showError, so all three must change together.
        val params = RequestParams(null).apply {
            MmkvStringReader.readMmkvString(
                "userLoginInfoFile", "userToken", "",
                "mmkvWithID(USER_LOGIN_FI\u2026codeString(KEY_TOKEN, \"\")",
                this, "token"
            )
            page = this@PaperRecordListActivity.pageNum
            pageSize = 20
        }
        // Checks that the view is attached before using presenter.view; the loading indicator gets
        // the same status the two consumers receive later.
        presenter.checkViewAttached()
        presenter.view?.showLoading("\u8bf7\u6c42\u4e2d...", status)
        // Resolves the presenter's lazily created model before the request
        presenter.model
        val requestBody = params.buildSignedForm()
        // The request is passed through applySchedulers and subscribed with two LoadStatusConsumer
        // instances that differ only in their last argument, 0 or 1.
        val disposable = SchedulerUtil.applySchedulers(
            ApiServiceHolder.service.queryPaperRecordList(requestBody),
            "RetrofitManager.service.\u2026chedulerUtils.ioToMain())"
        ).subscribe(
            LoadStatusConsumer(presenter, status, 0),
            LoadStatusConsumer(presenter, status, 1),
        )
        // Handed to the presenter so it is kept with its other subscriptions.
        presenter.addSubscription(disposable)
    }

    /**
     * Receives the list response. Code "0000" is success, "0003" calls reLogin, and any other code
     * shows data.message as a toast. On failure the error status view appears only for the first
     * page, so a failed load-more keeps the rows already shown.
     */
    override fun showError(data: RequestParams) {
        val code = data.code
        if (code == "0000") {
            val questions = data.getMapList()
            // On the first page the rows replace the list and the status view shows empty or
            // content; later pages are appended with addData.
            if (pageNum == DEFAULT_FLAG) {
                if (questions.isEmpty()) {
                    statusView?.run {
                        showEmpty()
                    }
                } else {
                    statusView?.run {
                        showContent()
                    }
                }
                // The adapter, layout manager and divider are set up only once, on the first
                // successful first-page response; later first-page responses reuse the adapter
                // through setList.
                if (adapter == null) {
                    adapter = PaperRecordListAdapter(questions).apply {
                        addChildClickViewIds(R.id.tv_continue, R.id.tv_preview)
                        setOnItemChildClickListener(ViewEventDispatcher(this@PaperRecordListActivity))
                    }

                    rcv.layoutManager = LinearLayoutManager(this@PaperRecordListActivity)
                    rcv.setHasFixedSize(true)
                    rcv.addItemDecoration(LinearItemDecoration(getDimenPixelSize(R.dimen.dp_16B)).apply {
                        showLastDivider = true
                    })
                    rcv.adapter = adapter
                } else {
                    adapter?.run {
                        setList(questions)
                    }
                }
            } else {
                adapter?.run {
                    addData(questions)
                }
            }
            // A page with fewer than 20 rows marks the end; for example, 12 rows call
            // setNoMoreData(true). A full page of 20 keeps load-more and auto load-more enabled.
            refreshLayout?.run {
                if (questions.size < 20) {
                    setNoMoreData(true)
                } else {
                    setEnableLoadMore(questions.size >= 20)
                    setEnableAutoLoadMore(questions.size >= 20)
                }
            }
        } else if (code == "0003") {
            reLogin()
            if (pageNum == DEFAULT_FLAG) {
                statusView?.run {
                    showError()
                }
            }
        } else {
            ToastUtils.showShort(data.message)
            if (pageNum == DEFAULT_FLAG) {
                statusView?.run {
                    showError()
                }
            }
        }
    }

    /**
     * Handles the paper-creation response. A non-empty paperId caches the question count "0" for
     * that paper, opens the book type screen and reloads the list from page 1. An empty paperId
     * only shows a toast.
     */
    override fun showRetry(data: RequestParams) {
        val code = data.code
        if (code == "0000") {
            val paperId = data.getString("paperId", "")
            if (paperId.isNotEmpty()) {
                ToastUtils.showShort("\u8bd5\u5377\u521b\u5efa\u6210\u529f\uff0c\u5f00\u59cb\u8fdb\u5165\u7f16\u8f91\u9009\u9898!")
                saveQuestionCountAndOpenBookType(paperId, "0")
                pageNum = DEFAULT_FLAG
                loadPaperList(status = LoadStatus.LAYOUT)
            } else {
                ToastUtils.showShort("\u8bd5\u5377\u521b\u5efa\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5!")
            }
        } else if (code == "0003") {
            reLogin()
        } else {
            ToastUtils.showShort(data.message)
        }
    }

    fun saveQuestionCountAndOpenBookType(paperId: String, questionCount: String?) {
        // The key is a fixed prefix plus paperId, so each paper has its own cached count.
        CacheDiskStaticUtils.put("key_cache_paper_question_count_" + paperId, questionCount)
        val intent = Intent(this, PaperBookTypeActivity::class.java).apply {
            putExtra("paperId", paperId)
        }
        startActivity(intent)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Runs after the base teardown and pairs with attachView in init.
        presenter.detachView()
    }


    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ll_create_paper -> {
                // Content of the creation dialog; its EditText is handed to DialogClickHandler,
                // which becomes the positive button's listener.
                val view = View.inflate(this@PaperRecordListActivity, R.layout.layout_create_paper, null)
                val et = view.findViewById<EditText>(R.id.et)
                et.apply {
                    hint = "\u8bf7\u8f93\u5165\u8bd5\u5377\u540d\u79f0"
                    isFocusableInTouchMode = true
                }
                val listener = DialogClickHandler(et, this@PaperRecordListActivity)
                CommonDialog.Builder(this).apply {
                    setTitle("")
                    setMessage("\u5728\u60a8\u751f\u6210\u8bd5\u5377\u524d\uff0c\u6b64\u8bd5\u5377\u6587\u4ef6\u4f1a\u81ea\u52a8\u4fdd\u5b58\u8349\u7a3f")
                    customView = view
                    negativeText = "\u53d6\u6d88"
                    negativeListener = DialogCancelAction
                    positiveText = "\u786e\u5b9a"
                    positiveListener = listener
                }.create().show()
                // Asks for the soft keyboard on the name field right after the dialog is shown.
                KeyboardUtils.showSoftInput(et)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: MakePaperSuccessEvent?) {
        event?.run {
            if (this.type in 0..1) {
                pageNum = DEFAULT_FLAG
                loadPaperList(status = LoadStatus.LAYOUT)
            }
        }
    }


    /**
     * 处理下载事件
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun handleEvent(event: DownloadEvent?) {
        event?.let { e ->
            when (e.state) {
                3 -> {
                    runOnUiThread(ActionTask(this@PaperRecordListActivity, e))
                }
            }
        }
    }
}
