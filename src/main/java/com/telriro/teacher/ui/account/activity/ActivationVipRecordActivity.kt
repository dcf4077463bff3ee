/*
 * Shows a paged list of VIP activation records, twenty per page. loadRecords builds a signed form
 * from the stored token and the current page, then subscribes the service call through the
 * presenter. onRecordsLoaded reads the response code and either fills the list, calls reLogin, or
 * shows the message. The page field is the state the two share: refresh resets it to 1, load-more
 * increments it, and a failed response steps it back.
 */
package com.telriro.teacher.ui.account.activity

import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.ui.account.adapter.ActivationVipRecordAdapter
import com.telriro.teacher.view.LinearItemDecoration
import contract.ActivationVipRecordView
import app.helpers.MmkvStringReader
import app.helpers.SchedulerUtil
import kotlinx.android.synthetic.main.activity_activation_vip_record.*
import app.ui.listener.ActivationVipRecordItemClick
import app.consumer.LoadPresenter2
import app.consumer.TypedLoadConsumer
import com.scwang.smart.refresh.layout.api.RefreshLayout
import app.rx.ApiServiceHolder
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import request.RequestParams
import app.util2.buildSignedForm
import app.util2.getDimenPixelSize
import app.util2.getMapList
import app.util2.reLogin

class ActivationVipRecordActivity : BaseWhiteStatusActivity(), ActivationVipRecordView {
    companion object {
        const val defaultCode = 0
    }

    private var adapter: ActivationVipRecordAdapter? = null
    private val presenter by lazy { LoadPresenter2() }

    /**
     * Attaching in init forces the lazy presenter to be created while the activity is constructed,
     * so it is bound before loadData runs; onDestroy detaches it.
     */
    init {
        presenter.attachView(this)
    }

    /**
     * The 1-based page last requested; onRecordsLoaded reads it to choose between replacing and
     * appending, so it must still hold the requested page when the response arrives.
     */
    var page = 1

    override fun getLayoutId(): Int {
        return 2131492893
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun initView() {
        title_view.setTitle("激活VIP记录")
    }

    override fun initData() {
    }

    override fun loadData() {
        loadRecords(LoadStatus.LAYOUT)
    }

    override fun initListener() {
        super.initListener()
        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resetting to 1 before loading makes the response replace the list instead of
                // appending to it.
                page = 1
                this@ActivationVipRecordActivity.loadRecords(LoadStatus.REFRESH)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page advances before the request; an error response other than 0003 moves it
                // back.
                page++
                this@ActivationVipRecordActivity.loadRecords(LoadStatus.REFRESH)
            }
        })
    }

    override fun onRecordsLoaded(data: RequestParams, type: LoadStatus) {
        when (data.code) {
            "0000" -> {
                val list = data.getMapList()
                if (page == 1) {
                    if (list.isEmpty()) {
                        statusView?.showEmpty()
                    } else {
                        statusView?.showContent()
                    }
                    // The adapter and divider decoration are set up only on the first page-1
                    // success; a later refresh takes setList, so the decoration is not added a
                    // second time.
                    if (adapter == null) {
                        adapter = ActivationVipRecordAdapter(list)
                        adapter?.setOnItemClickListener(ActivationVipRecordItemClick)
                        rcv.layoutManager = LinearLayoutManager(this)
                        rcv.addItemDecoration(
                            LinearItemDecoration(
                                this.getDimenPixelSize(2131165814)
                            ).apply { showLastDivider = true }
                        )
                        rcv.adapter = adapter
                    } else {
                        adapter?.setList(list)
                    }
                } else {
                    adapter?.addData(list)
                }
                refreshLayout?.apply {
                    // The page size is 20, so a short page means the end: 7 items sets no more
                    // data, while 20 keeps load-more and auto load-more on.
                    if (list.size < 20) {
                        setNoMoreData(true)
                    } else {
                        setEnableLoadMore(list.size >= 20)
                        setEnableAutoLoadMore(list.size >= 20)
                    }
                }
            }
            "0003" -> {
                // The error view appears only for the first layout load; a refresh keeps what is
                // already shown.
                reLogin()
                if (type == LoadStatus.LAYOUT) {
                    statusView?.showError()
                }
            }
            else -> {
                ToastUtils.showShort(data.message)
                // If loading page 3 fails, page returns to 2, so the next load-more asks for page
                // 3 again.
                if (page > 1) page--
                if (type == LoadStatus.LAYOUT) {
                    statusView?.showError()
                }
            }
        }
    }

    override fun onUpdateResult(data: RequestParams) {
    }

    override fun onSubmitResult(data: RequestParams) {
    }

    override fun onExtraResult(data: RequestParams) {
    }

    override fun onDeleteResult(data: RequestParams) {
    }

    fun loadRecords(type: LoadStatus) {
        val params = RequestParams(null)
        // Copies the stored user token into the request as "token"
        MmkvStringReader.readMmkvString(
            "userLoginInfoFile",
            "userToken",
            "",
            "mmkvWithID(USER_LOGIN_FI\u2026codeString(KEY_TOKEN, \"\")",
            params,
            "token"
        )
        params.setPage(page)
        // Must match the threshold of 20 that onRecordsLoaded uses to detect the last page.
        params.setPageSize(20)
        presenter.checkViewAttached()
        // showLoading gets the same LoadStatus that is handed to both consumers.
        presenter.view?.showLoading("请求中...", type)
        val requestBody = params.buildSignedForm()
        val disposable = SchedulerUtil.applySchedulers(
            ApiServiceHolder.service.selectVipActivateLogs(requestBody),
            "RetrofitManager.service.\u2026chedulerUtils.ioToMain())"
        ).subscribe(
            TypedLoadConsumer(presenter, type, 0),
            TypedLoadConsumer(presenter, type, 1),
        )
        // The disposable is registered with the presenter rather than kept by the activity.
        presenter.addSubscription(disposable)
    }
}
