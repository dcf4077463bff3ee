/*
 * Shows a paged list of student transfer-in requests, and each one can be approved or rejected.
 * Page requests go out through loadRecords and the LoadPresenter. onBlock, onEnable and onDraw are
 * the ReportCallback handlers: they read list pages, the approval pre-check and status-update
 * results by response code. onEnable opens a confirm or student-number dialog, and onDraw patches
 * the matching row. All of these share pageNum and transferAdapter. A StudentExchangeClassEvent of
 * type 0 reloads the list from page 1, and a successful status update posts type 1.
 */
package com.telriro.teacher.ui.classManager.fragment

import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseFragment
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.event.StudentExchangeClassEvent
import com.telriro.teacher.ui.classManager.adapter.ClassStudentTransferInRecordAdapter
import com.telriro.teacher.view.LinearItemDecoration
import com.tencent.mmkv.MMKV
import app.consumer.DispatchingConsumer
import app.base.listener.ReportCallback
import app.dialog2.CommonDialog
import app.export.DialogCancelAction
import app.export.UserSessionStore
import app.ui.listener.DialogClickHandler
import app.ui.listener.MultiClickListener
import app.loader.LoadPresenter
import app.loader.SaveResultConsumer
import app.rx.ApiServiceHolder
import app.helpers.SchedulerUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import request.RequestParams
import app.callback.ActivityRoute
import report.ui.TransferLogDialogListener
import com.blankj.utilcode.util.SnackbarUtils
import app.util2.buildSignedForm
import app.util2.dpToPx
import app.util2.getMapList
import app.util2.getValueOrDefault
import app.util2.reLogin
import app.util2.postDelayed
import app.util2.putValue

/**
 * 学员转入记录ui
 */
@ActivityRoute
class ClassStudentTransferInRecordFragment : BaseFragment(), ReportCallback {

    /**
     * 页码
     */
    var pageNum = 1

    /**
     * 转入适配器
     */
    var transferAdapter: ClassStudentTransferInRecordAdapter? = null

    /**
     * The JvmName moves the property getter off getPresenter(), which would otherwise clash on the
     * JVM with the explicit getPresenter() function below.
     */
    @get:JvmName("presenterLazy")
    val presenter by lazy {
        LoadPresenter()
    }

    /** The presenter of this list's requests, [presenter]. */
    fun getPresenter(): LoadPresenter = presenter

    /**
     * Reading presenter here creates the lazy instance at construction and attaches this fragment
     * as its view; onDestroy detaches it.
     */
    init {
        presenter.attachView(this)
    }

    /**
     * Restarts paging at page 1 and starts a LAYOUT-status load as a side effect, then always returns true.
     */
    override fun shouldLoadOnResume(): Boolean {
        pageNum = 1
        loadRecords(LoadStatus.LAYOUT)
        return true
    }

    override fun loadData() {
    }

    override fun initView() {

        statusView?.setEmptyContent("暂无学员转入记录")

        // Change animations are off so that notifyItemChanged in onDraw redraws one row in place
        // without the default cross-fade.
        view?.findViewById<RecyclerView>(R.id.rcv)?.run {
            (itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations = false
        }

        refreshLayout?.apply {
            setEnableRefresh(true)
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // A pull-down refresh restarts at page 1, so onBlock replaces the adapter's
                    // list rather than appending to it.
                    pageNum = 1
                    loadRecords(LoadStatus.REFRESH)
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // Load-more also uses LoadStatus.REFRESH; if the page fails, onBlock's error
                    // branch undoes this increment.
                    pageNum ++
                    loadRecords(LoadStatus.REFRESH)
                }

            })
        }
    }

    /**
     * Requests page pageNum with 20 rows. onBlock compares each page's size with the same 20 to
     * decide whether more pages exist, so both numbers must change together.
     */
    fun loadRecords(status: LoadStatus) {

        presenter.load(RequestParams(null).apply {
            // The token is read from the userLoginInfoFile MMKV store on every call, so each load
            // uses whatever token is stored there at that moment.
            put("token", MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", ""))
            put("logType", 0)
            page = pageNum
            pageSize = 20
        }, status)
    }

    override fun onBlock(data: RequestParams) {

        when (data.code) {

            "0000" -> {

                val dataMap = data.getMapList()

                // The first page sets the status view and builds the adapter and RecyclerView
                // setup only once. Later first-page results only replace the adapter's list, so
                // the item decoration is never added twice.
                if (pageNum == 1) {
                    if (dataMap.isEmpty()) {
                        statusView?.showEmpty()
                    } else {
                        statusView?.showContent()
                    }
                    if (transferAdapter == null) {
                        transferAdapter = ClassStudentTransferInRecordAdapter(dataMap).apply {
                            addChildClickViewIds(R.id.tv_exchange, R.id.tv_reject)
                            setOnItemChildClickListener(MultiClickListener(this@ClassStudentTransferInRecordFragment))
                        }
                        requireView().findViewById<RecyclerView>(R.id.rcv).apply {
                            layoutManager = LinearLayoutManager(this@ClassStudentTransferInRecordFragment.context)
                            setHasFixedSize(true)
                            addItemDecoration(LinearItemDecoration(4.dpToPx()).apply {
                                showFirstDivider = true; showLastDivider = true
                            })
                            adapter = transferAdapter
                        }
                    } else {
                        transferAdapter?.setList(dataMap)
                    }
                } else {
                    transferAdapter?.addData(dataMap)
                }
                refreshLayout?.apply {
                    // A short page ends paging: 7 rows sets no-more-data, while exactly 20 keeps
                    // load-more and auto load-more on for the next page.
                    if (dataMap.size < 20) {
                        setNoMoreData(true)
                    } else {
                        setNoMoreData(false)
                        setEnableLoadMore(dataMap.size >= 20)
                        setEnableAutoLoadMore(dataMap.size >= 20)
                    }
                }
            }

            "0003" -> {
                // The "0003" branch calls reLogin and leaves the empty view showing.
                context?.reLogin()
                statusView?.showEmpty()
            }

            else -> {
                // Undoing the increment lets a failed load-more retry the same page: a failure on
                // page 3 sets pageNum back to 2, and the next load-more asks for 3 again.
                if (pageNum > 1) pageNum --
                ToastUtils.showShort(data.getMessage())
                statusView?.showError()
            }
        }
    }

    override fun onEnable(data: RequestParams, logId: String) {
        when (data.code) {

            "0000" -> {
                val studentNo: String = data.getString("studentNo", "")
                // With no studentNo in the reply, only a confirm dialog is shown. Otherwise the
                // last student number is quoted in the prompt, and an input dialog asks for a new
                // one.
                if (studentNo.isEmpty()) {
                    context?.apply {
                        CommonDialog.Builder(this).apply {
                            setTitle("温馨提示")
                            setMessage("确定同意该学员转入班级?")
                            negativeText = "取消"
                            negativeListener = DialogCancelAction
                            positiveText = "确定"
                            positiveListener = DialogClickHandler(this@ClassStudentTransferInRecordFragment, logId)
                        }.create().show()
                    }
                } else {
                    showInputDialog(logId, "新转入学员需要填写新的学号，当前班级最后一个录入的学员学号为：$studentNo\n请您参考填写新学员的学号", true)
                }
            }

            "0003" -> {
                context?.reLogin()
            }

            else -> {
                ToastUtils.showShort(data.getMessage())
            }
        }
    }

    override fun onDraw(data: RequestParams, logId: String, status: Int, message: String?) {
        when (data.code) {

            "0000" -> {
                SnackbarUtils.with(requireView().findViewById<RecyclerView>(R.id.rcv)).run {
                    this.setMessage("状态更新成功!")
                    showSuccess(false)
                }
                // stop at the first record with this logId
                transferAdapter?.data?.run breaking@{
                    forEachIndexed { index, mapData ->
                        if (logId == mapData.getValueOrDefault("logId", "-1")) {
                            mapData.putValue("transferStatus", status)
                            // The reply text goes under the same key that updateTransferStatus
                            // sent: studentNo when status is 0, and rejectDesc for any other
                            // status.
                            if (!message.isNullOrEmpty()) {
                                when (status) {
                                    0 -> mapData.putValue("studentNo", message)
                                    else -> mapData.putValue("rejectDesc", message)
                                }
                            }
                            transferAdapter?.notifyItemChanged(index)
                            return@breaking
                        }
                    }
                }
                // The stored classTransferCount drops by one but never below zero, so 3 becomes 2
                // and 0 stays 0.
                var transferCount = UserSessionStore.getLoginValue("classTransferCount", 0).toInt()
                if (transferCount > 0) {
                    transferCount --
                    UserSessionStore.putLoginValue("classTransferCount", transferCount)
                }
                // This posts type 1, which handleEvent ignores, so a status update does not reload
                // this list.
                StudentExchangeClassEvent(1).sendEvent()
            }

            "0003" -> {
                context?.reLogin()
            }

            else -> {
                ToastUtils.showShort(data.getMessage())
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: StudentExchangeClassEvent?) {
        // Only type 0 reloads; the list restarts at page 1 with LoadStatus.LAYOUT.
        if (event != null && event.type == 0) {
            pageNum = 1
            loadRecords(LoadStatus.LAYOUT)
        }
    }

    fun showInputDialog(logId: String, message: String, isStudentNo: Boolean) {

        val view = View.inflate(context, R.layout.dialog_input_text, null)

        val etInput = view.findViewById<EditText>(R.id.et_input)

        etInput.run {
            // Student numbers get a numeric keyboard and reject reasons free text, and the length
            // filter caps both at 128 characters.
            hint = if(isStudentNo) {
                "请填写新学员的学号"
            } else {
                "请填写驳回理由"
            }
            isFocusableInTouchMode = true
            filters = arrayOf(InputFilter.LengthFilter(128))
            inputType = if (isStudentNo) {
                InputType.TYPE_CLASS_NUMBER
            } else {
                InputType.TYPE_CLASS_TEXT
            }
        }

        context?.apply {
            CommonDialog.Builder(this).apply {
                setTitle("")
                setMessage(message)
                customView = view
                negativeText = "取消"
                negativeListener = DialogCancelAction
                positiveText = "确定"
                positiveListener = TransferLogDialogListener(etInput, isStudentNo, this@ClassStudentTransferInRecordFragment, logId)
            }.create().show()
        }
        // The keyboard request is posted 200 ms after show(), so the field sits inside a displayed
        // dialog when it asks for input.
        postDelayed(200L) {
            KeyboardUtils.showSoftInput(etInput)
        }
    }

    fun updateTransferStatus(logId: String, status: Int, message: String?) {

        val params = RequestParams(null).apply {
            put("token", MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", ""))
            put("logId", logId)
            put("status", status)
            // A null or empty message sends neither studentNo nor rejectDesc, only token, logId
            // and status.
            if (!message.isNullOrEmpty()) {
                when (status) {
                    0 -> put("studentNo", message)
                    else -> put("rejectDesc", message)
                }
            }
        }
        presenter.checkViewAttached()
        presenter.view?.showLoading("请求中...")
        // Success goes to SaveResultConsumer with the logId, status and message that onDraw's
        // parameters mirror, and errors go to DispatchingConsumer. The disposable is registered
        // with the presenter.
        val requestBody = params.buildSignedForm()
        val disposable = ApiServiceHolder.service.auditTransferLog(requestBody)
            .compose(SchedulerUtil.ioToMain())
            .subscribe(SaveResultConsumer(presenter, logId, status, message), DispatchingConsumer(presenter))
        presenter.addSubscription(disposable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the attachView call in init.
        presenter.detachView()
    }

    override fun getLayoutId() = R.layout.fragment_class_student_transfer

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
