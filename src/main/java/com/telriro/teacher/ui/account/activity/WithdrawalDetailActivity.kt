/*
 * Shows the teacher's withdrawal records as one list with no paging. Pull-to-refresh and load-more
 * are turned off, so the only request is the one loadData sends when the screen opens. That
 * request carries the stored login token and goes through the presenter, and onDetailsLoaded
 * handles the response by result code. The other CourseView callbacks are empty because this
 * screen only uses the detail list. The presenter is attached during construction and detached in
 * onDestroy.
 */
package com.telriro.teacher.ui.account.activity

import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.ui.account.adapter.WithdrawalDetailRcvAdapter
import com.telriro.teacher.view.LinearItemDecoration
import com.tencent.mmkv.MMKV
import app.presenter2.NoopCallback
import x4.CourseView
import kotlinx.android.synthetic.main.activity_withdrawal_detail.*
import mvp.LoadErrorConsumer
import app.consumer.LoadPresenter
import app.consumer.LoadSuccessConsumer
import app.rx.ApiServiceHolder
import request.RequestParams
import app.helpers.SchedulerUtil.applySchedulers as applyIoToMain
import app.util2.buildSignedForm
import app.util2.getDimenPixelSize
import app.util2.getMapList
import app.util2.reLogin

class WithdrawalDetailActivity : BaseWhiteStatusActivity(), CourseView {

    val presenter by lazy { LoadPresenter() }

    /**
     * Reading presenter here creates it and attaches this activity before loadData can ask it to
     * show loading.
     */
    init {
        presenter.attachView(this@WithdrawalDetailActivity)
    }

    /**
     * Created on the first successful load, when the RecyclerView is also set up.
     */
    var adapter:WithdrawalDetailRcvAdapter? = null

    override fun initView() {
        // Both pull gestures are turned off because the full list comes in one request, but
        // over-scroll dragging stays on.
        refreshLayout?.setEnableRefresh(false)
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setEnableOverScrollDrag(true)
        title_view.setTitle("提现明细")
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun onBalanceLoaded(data: RequestParams) {}

    override fun onWithdrawResult(data: RequestParams) {}

    override fun onRecordListLoaded(data: RequestParams, type: LoadStatus) {}

    override fun onAccountResult(data: RequestParams) {}

    override fun onDetailsLoaded(data: RequestParams) {
        when (data.code) {
            "0000" -> {
                val mapList = data.getMapList()
                // An empty list shows the empty state, and the adapter is still built or updated
                // with it.
                if (mapList.isEmpty()) {
                    statusView?.showEmpty()
                } else {
                    statusView?.showContent()
                }
                // Decoration and layout manager are added only with the first adapter, so reloads
                // do not stack row spacing.
                if (adapter == null) {
                    adapter = WithdrawalDetailRcvAdapter(mapList).apply {
                        setOnItemClickListener(NoopCallback.ALTERNATE)
                    }
                    rcv.layoutManager = LinearLayoutManager(this@WithdrawalDetailActivity)
                    rcv.setHasFixedSize(true)
                    rcv.addItemDecoration(LinearItemDecoration(getDimenPixelSize(this@WithdrawalDetailActivity, R.dimen.mResourceSize4)))
                    rcv.adapter = adapter
                } else {
                    adapter?.setList(mapList)
                }
                refreshLayout?.setNoMoreData(true)
            }

            "0003" -> {
                // After starting re-login, this screen also switches to the error state, so the
                // list area does not keep showing the loading view.
                this@WithdrawalDetailActivity.reLogin()
                statusView?.showError()
            }

            else -> {
                ToastUtils.showShort(data.message)
                statusView?.showError()
            }
        }
    }

    override fun loadData() {
        val params = RequestParams(null)
        // A missing token becomes an empty string, and the request is still sent.
        val token: String = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: ""
        params.put("token", token)
        presenter.checkViewAttached()
        presenter.view?.showLoading("加载中...", LoadStatus.LAYOUT)
        presenter.model
        val requestBody = params.buildSignedForm()
        val disposable = applyIoToMain(ApiServiceHolder.service.selectTeacherDrawings(requestBody))
            .subscribe(LoadSuccessConsumer(presenter), LoadErrorConsumer(presenter))
        presenter.addSubscription(disposable)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_withdrawal_detail
    }

    override fun initData() {}
}
