/*
 * Shows the logged-in user's VIP activation-quota recharge records as a single-fetch list.
 * loadData sends a signed form with the stored token to selectVipPlacesRecharge through
 * LoadPresenter2 and passes the result to onRecordResult. onRecordResult sets the status view and
 * builds the adapter or replaces its data. Refresh and load-more are turned off in initView, so
 * loadData is the only path that fetches. The presenter is attached at construction and detached
 * in onDestroy, and onRecordResult is the only interface callback with a body.
 */
package com.telriro.teacher.ui.account.activity

import androidx.recyclerview.widget.LinearLayoutManager
import app.helpers.SchedulerUtil
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.ui.account.adapter.AgencyVipRechargeRecordAdapter
import com.telriro.teacher.view.LinearItemDecoration
import com.tencent.mmkv.MMKV
import contract.ActivationVipRecordView
import kotlinx.android.synthetic.main.activity_upgrade_vip_agency_manager.*
import app.ui.listener.AgencyVipRecordItemClick
import app.rx.ApiServiceHolder
import app.consumer.LoadPresenter2
import request.RequestParams
import app.util2.buildSignedForm
import app.util2.getDimenPixelSize
import app.util2.getMapList
import app.util2.reLogin

/**
 * 机构管理VIP充值记录
 */

class AgencyVipRechargeRecordActivity: BaseWhiteStatusActivity(), ActivationVipRecordView {
    private val presenter2: LoadPresenter2 by lazy {
        LoadPresenter2()
    }
    private var adapter: AgencyVipRechargeRecordAdapter? = null

    /**
     * The init block forces the lazy presenter into being during construction, so loadData's
     * checkViewAttached passes until onDestroy detaches it.
     */
    init {
        presenter2.attachView(this)
    }

    override fun getLayoutId() = R.layout.activity_upgrade_vip_agency_manager
    /**
     * Like onRefreshResult, onSubmitResult and onCancelResult, this is left empty because only
     * record results reach this screen.
     */
    override fun onLoadResult(data: RequestParams, type: LoadStatus) {
    }

    override fun onRefreshResult(data: RequestParams) {
    }

    override fun onRecordResult(data: RequestParams) {
        val signCode = data.getCode()
        // Code "0000" fills the list, "0003" calls reLogin and also shows the error state, and any
        // other code toasts the server message and shows the error state.
        if (signCode == "0000") {
            val signData = data.getMapList()
            if (signData.isEmpty()) {
                statusView?.showEmpty()
            } else {
                statusView?.showContent()
            }
            // The first result sets up the layout manager, decoration and shared click handler
            // once, and later results only swap data through setList.
            if (adapter == null) {
                adapter = AgencyVipRechargeRecordAdapter(signData).apply {
                    setOnItemClickListener(AgencyVipRecordItemClick.instance)
                }
                rcv.layoutManager =
                    LinearLayoutManager(this)
                rcv.addItemDecoration(
                    LinearItemDecoration(
                        getDimenPixelSize(context = this, dimenId = R.dimen.x10)
                    ).apply {
                        showLastDivider = true
                    }
                )
                rcv.adapter = adapter
            } else {
                adapter?.setList(signData)
            }
            // This is set on every "0000" result, even though initView has already disabled
            // load-more.
            refreshLayout?.setNoMoreData(true)
        } else if (signCode == "0003") {
            this.reLogin()
            statusView?.showError()
        } else {
            ToastUtils.showShort(data.getMessage())
            statusView?.showError()
        }
    }

    override fun initView() {
        title_view.setTitle("VIP激活名额充值记录")
        // Both gestures are disabled while overscroll drag stays on, so the list bounces but never
        // triggers a new request.
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setEnableRefresh(false)
        refreshLayout?.setEnableOverScrollDrag(true)
    }

    override fun initData() {
    }

    override fun onSubmitResult(data: RequestParams) {
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter2.detachView()
    }

    override fun onCancelResult(data: RequestParams) {
    }

    override fun loadData() {
        val params = RequestParams(null)
        params.put("token", MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", ""))
        // The status is always LAYOUT because this screen has no refresh path.
        val loadStatus = LoadStatus.LAYOUT
        presenter2.checkViewAttached()
        presenter2.view?.showLoading("请求中...", loadStatus)
        val disposable = ApiServiceHolder.service.selectVipPlacesRecharge(params.buildSignedForm())
            .compose(SchedulerUtil.ioToMain())
            .subscribe({ result ->
                presenter2.view?.apply {
                    // The load status is set first on both paths, and any callback is skipped once
                    // presenter2.view is null after detach.
                    setLoadStatus(loadStatus)
                    onRecordResult(result)
                }
            }, { throwable ->
                presenter2.view?.apply {
                    setLoadStatus(loadStatus)
                    // A throwable with no message becomes an empty string, which is passed with
                    // the fixed code 1002.
                    showMessage(throwable.message ?: "", 1002, loadStatus)
                }
            })
        presenter2.addSubscription(disposable)
    }
}
