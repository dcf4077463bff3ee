/*
 * Shows the logged-in user's agencies as a pull-to-refresh list and keeps it in step with add and
 * remove events. loadData sends a signed form carrying the stored token to selectSubOrzs, composed
 * with SchedulerUtil.ioToMain(). Its result is handed to onExtraResult, which sets the status view
 * and either builds the list or swaps in new data. AddAgencyEvent either drops one row locally or
 * triggers a full reload. The presenter is attached at construction and detached in onDestroy, and
 * every request goes through it.
 */
package com.telriro.teacher.ui.account.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import app.callback.ActivityRoute
import app.helpers.SchedulerUtil
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.event.AddAgencyEvent
import com.telriro.teacher.ui.account.adapter.AgencyManagerRcvAdapter
import com.telriro.teacher.view.LinearItemDecoration
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mmkv.MMKV
import contract.AddAgencyView
import kotlinx.android.synthetic.main.activity_agency_manager.*
import com.scwang.smart.refresh.layout.api.RefreshLayout
import app.rx.ApiServiceHolder
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import app.consumer.RefreshPresenter
import request.RequestParams
import app.util2.buildSignedForm
import app.util2.getDimenPixelSize
import app.util2.getMapList
import app.util2.reLogin
import app.util2.setViewSize

@ActivityRoute
class AgencyManagerActivity : BaseWhiteStatusActivity(), View.OnClickListener, AddAgencyView {
    /**
     * Although lazy, this is created during construction because the init block below already uses
     * it.
     */
    private val presenter2: RefreshPresenter by lazy {
        RefreshPresenter()
    }
    /**
     * Stays null until the first "0000" response, and onExtraResult uses that null to run the
     * one-time RecyclerView setup.
     */
    private var adapter: AgencyManagerRcvAdapter? = null

    /**
     * Attaching here, before any lifecycle callback, means checkViewAttached in loadData passes
     * for the screen's whole life until onDestroy detaches.
     */
    init {
        presenter2.attachView(this)
    }

    /**
     * Left empty; the list data arrives through onExtraResult instead.
     */
    override fun onAddAgencyResult(data: RequestParams) {
    }

    /**
     * ThreadMode.MAIN has EventBus deliver the event on the main thread, so the adapter can be
     * changed here directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: AddAgencyEvent?) {
        if (event != null) {
            // A removal edits the adapter in place without a request, so event.position must be an
            // index into the adapter's current data.
            if (event.isRemove) {
                adapter?.removeAt(event.position)
                // The == true check treats a null adapter as not empty, so the empty state only
                // appears once real rows are gone.
                if (adapter?.data?.isEmpty() == true) {
                    statusView?.showEmpty()
                }
            } else {
                // Any non-remove event reloads the whole list with the LAYOUT status rather than
                // inserting a row.
                loadData(LoadStatus.LAYOUT)
            }
        }
    }

    override fun initView() {
        tv_title.text = "机构管理"
        val computeLmAddView = ImageView(this).apply {
            setImageResource(R.drawable.biaoqian_32dp)
        }
        // Padding is cleared so the icon sits at exactly the x20 size set below; clicks are taken
        // by the whole rl_btn container.
        rl_btn.setPadding(0, 0, 0, 0)
        rl_btn.addView(computeLmAddView)
        val dimenPixelSize1 = getDimenPixelSize(this, R.dimen.x20)
        computeLmAddView.setViewSize(dimenPixelSize1, dimenPixelSize1)
        rl_btn.setOnClickListener(this)
    }

    override fun getLayoutId() = R.layout.activity_agency_manager

    override fun initData() {
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_btn -> {
                //跳转到添加机构页面
                startActivity(Intent(this, AddAgencyActivity::class.java))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter2.detachView()
    }

    override fun initListener() {
        super.initListener()
        refreshLayout?.setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            // Load-more finishes at once with success and sends no request, since each request
            // returns the whole list.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                (refreshLayout as SmartRefreshLayout).finishLoadMore(true)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Pull-to-refresh re-requests with REFRESH, which reaches both showLoading and
                // setLoadStatus.
                loadData(LoadStatus.REFRESH)
            }
        })
    }

    override fun onExtraResult(data: RequestParams) {
        val signCode = data.getCode()
        // Only "0000" fills the list, "0003" calls reLogin, and any other code toasts the server
        // message and shows the error state.
        if (signCode == "0000") {
            val signData = data.getMapList()
            if (signData.isEmpty()) {
                statusView?.showEmpty()
            } else {
                statusView?.showContent()
            }
            // The layout manager and item decoration are added only on the first result, so later
            // results do not stack extra decorations and only replace data through setList.
            if (adapter == null) {
                adapter = AgencyManagerRcvAdapter(signData)
                rcv.layoutManager =
                    LinearLayoutManager(MyApplication.getAppContext())
                rcv.setHasFixedSize(true)
                rcv.addItemDecoration(
                    LinearItemDecoration(
                        getDimenPixelSize(context = this, dimenId = R.dimen.x15)
                    )
                )
                rcv.adapter = adapter
            } else {
                adapter?.setList(signData)
            }
            // Every "0000" result marks load-more as exhausted.
            refreshLayout?.setNoMoreData(true)
        } else if (signCode == "0003") {
            this.reLogin()
        } else {
            ToastUtils.showShort(data.getMessage())
            statusView?.showError()
        }
    }

    override fun loadData() {
        loadData(LoadStatus.LAYOUT)
    }

    private fun loadData(loadStatus: LoadStatus) {
        val params = RequestParams(null)
        // If no token is stored, decodeString yields an empty string and the request is still
        // sent.
        params.put("token", MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", ""))
        presenter2.checkViewAttached()
        presenter2.view?.showLoading("请求中...", loadStatus)
        val disposable = ApiServiceHolder.service.selectSubOrzs(params.buildSignedForm())
            .compose(SchedulerUtil.ioToMain())
            .subscribe({ result ->
                presenter2.view?.apply {
                    // The load status is set before the result is handled, on both the success and
                    // the error path.
                    setLoadStatus(loadStatus)
                    onExtraResult(result)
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
