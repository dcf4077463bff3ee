/*
 * Shows a paged list of order income records, fetched 20 rows at a time from the teacher earnings
 * endpoint, with optional filters for credited status and a begin/end time. Pull-to-refresh sets
 * pageNo to 1, while load-more asks for the page after the last one that succeeded.
 * loadIncomeDetails builds the signed request and hands the Rx result to StatusConsumer objects
 * that share the presenter. onOrderIncomeDetailResult then replaces the list for page 1 and
 * appends for later pages. The presenter is attached at construction and detached in onDestroy.
 */
package com.telriro.teacher.ui.account.activity

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager

import app.rx.ApiServiceHolder
import app.helpers.SchedulerUtil

import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.ui.account.adapter.OrderIncomeDetailAdapter
import com.telriro.teacher.view.LinearItemDecoration
import com.tencent.mmkv.MMKV

import app.ui.listener.OrderIncomeDateListener
import app.ui.listener.OrderIncomeItemClick

import app.dialog.DateRangePickerDialog

import kotlinx.android.synthetic.main.activity_order_income_detail.*

import com.scwang.smart.refresh.layout.api.RefreshLayout

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

import t8.RequestParams

import app.util2.getDimenPixelSize
import app.util2.getMapList
import app.util2.reLogin
import app.util2.setViewSize
import app.util2.buildSignedForm

import x4.CourseView

import app.consumer.LoadPresenter
import app.consumer.StatusConsumer

import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 订单收益明细
 */
class OrderIncomeDetailActivity : BaseWhiteStatusActivity(), CourseView, View.OnClickListener {
    override fun getLayoutId(): Int = R.layout.activity_order_income_detail

    override fun initData() {
    }

    private var adapter: OrderIncomeDetailAdapter? = null
    /**
     * pageNo is the page being requested, and loadedPageNo is the last page that came back with
     * "0000". If a load-more fails, loadedPageNo is unchanged, so the next attempt requests the
     * same page again.
     */
    private var pageNo: Int = 1
    private var loadedPageNo: Int = 0
    var dateRangePicker: DateRangePickerDialog? = null
    /**
     * A value of 0 in beginTime or endTime means no bound, so that parameter is left out of the
     * request.
     */
    var beginTime: Long = 0
    var endTime: Long = 0
    private val presenter by lazy { LoadPresenter() }
    var creditedStatus = -2

    companion object {
        const val ZERO = 0
    }

    /**
     * Runs when the activity is constructed, which creates the lazy presenter and attaches the
     * view before any request can be made.
     */
    init {
        presenter.attachView(this)
    }

    override fun initView() {
        //自定义返回栏样式
        title_view.setTitle("订单收益明细")
        //创建一个imageView
        val imageView = ImageView(this)
        imageView.setImageResource(R.mipmap.img_date_calendar)
        rl_btn.addView(imageView)
        rl_btn.setPadding(0, 0, 0, 0)
        // The calendar icon is made square, using width_ll_btn for both sides.
        val dimenPixelSize = this.getDimenPixelSize(R.dimen.width_ll_btn)
        imageView.setViewSize(dimenPixelSize, dimenPixelSize)
        rl_btn.setOnClickListener(this)
    }

    override fun initListener() {
        super.initListener()
        //刷新事件监听
        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                //刷新
                pageNo = 1
                loadIncomeDetails(LoadStatus.REFRESH)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                //加载更多
                pageNo = loadedPageNo + 1
                // Load-more also passes REFRESH, so the error page can only come from the first
                // LAYOUT load.
                loadIncomeDetails(LoadStatus.REFRESH)
            }
        })
    }

    override fun loadData() {
        //加载界面数据
        loadIncomeDetails(LoadStatus.LAYOUT)
    }

    private fun loadIncomeDetails(loadStatus: LoadStatus) {
        val params = RequestParams(null)
        params.put("pageno", pageNo)
        params.put("pagerows", 20)
        // The token is read from the "userLoginInfoFile" MMKV store and is sent even when it falls
        // back to the empty default.
        val token = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "")
        params.put("token", token)
        //-2 表示不按入账状态筛选
        if (creditedStatus != -2) {
            params.put("creditedStatus", creditedStatus)
        }
        if (beginTime != 0L) {
            params.put("beginTime", beginTime)
        }
        if (endTime != 0L) {
            params.put("endTime", endTime)
        }
        presenter.checkViewAttached()
        presenter.view?.showLoading("请求中...", loadStatus)
        // In subscribe, the first StatusConsumer (tag 0) takes emitted results and the second (tag
        // 1) takes the error. Both carry the same loadStatus. The disposable is registered with
        // the presenter.
        val disposable = ApiServiceHolder.service.teacherEarningsInfo(params.buildSignedForm())
            .compose(SchedulerUtil.ioToMain())
            .subscribe(StatusConsumer(presenter, loadStatus, 0), StatusConsumer(presenter, loadStatus, 1))
        presenter.addSubscription(disposable)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_btn -> {
                //点击时间选择
                if (dateRangePicker == null) {
                    // The default range runs from one day before now up to now. For example,
                    // opening it at noon on the 10th starts the range at noon on the 9th.
                    val currStartData = Calendar.getInstance(Locale.CHINESE).apply {
                        time = Date()
                        add(Calendar.DAY_OF_MONTH, -1)
                    }
                    dateRangePicker = DateRangePickerDialog(
                        this, currStartData.time, Date(),
                        OrderIncomeDateListener(this)
                    )
                }
                dateRangePicker?.showAtBottom(rl_btn)
            }
            else -> {

            }
        }
    }

    override fun onLoadFailed(result: RequestParams) {
    }

    override fun onRejectInviteResult(result: RequestParams) {
    }

    override fun onOrderIncomeDetailResult(result: RequestParams, loadingStatus: LoadStatus) {
        when (result.getCode()) {
            "0000" -> {
                //请求成功
                loadedPageNo = pageNo
                val list = result.getMapList()
                // Page 1 replaces the data and switches between the empty view and the content
                // view, while any other page only appends rows.
                if (pageNo == 1) {//刷新
                    if (list.isEmpty()) {
                        statusView?.showEmpty()
                    } else {
                        statusView?.showContent()
                    }

                    // The RecyclerView is set up only on the first successful load, so the divider
                    // decoration is added once. Later refreshes reuse the adapter through setList.
                    if (adapter == null) {
                        adapter = OrderIncomeDetailAdapter(list)
                        adapter?.setOnItemClickListener(OrderIncomeItemClick)
                        val linearLayoutManager =
                            LinearLayoutManager(MyApplication.getAppContext())
                        //设置recyclerView
                        rcv.layoutManager = linearLayoutManager
                        rcv.setHasFixedSize(true)
                        //添加分割线
                        rcv.addItemDecoration(
                            LinearItemDecoration(getDimenPixelSize(R.dimen.width_10)).apply {
                                showLastDivider = true
                            })
                        rcv.adapter = adapter
                    } else {
                        adapter?.setList(list)
                    }
                } else {
                    adapter?.addData(list)
                }
                refreshLayout?.apply {
                    // A short page ends paging. For example, 13 rows calls setNoMoreData(true),
                    // while a full 20 rows keeps load-more and auto-load enabled.
                    if (list.size < 20) {
                        //全部数据加载完毕
                        setNoMoreData(true)
                    } else {
                        setEnableLoadMore(true)
                        setEnableAutoLoadMore(list.size >= 20)
                    }
                }
            }
            "0003" -> {
                // Code "0003" starts re-login, and an error page is shown only if this was the
                // initial layout load.
                reLogin()
                if (loadingStatus == LoadStatus.LAYOUT) {
                    statusView?.showError()
                }
            }
            else -> {
                ToastUtils.showShort(result.getMessage())
                if (loadingStatus == LoadStatus.LAYOUT) {
                    statusView?.showError()
                }
            }
        }
    }

    override fun onLoadSuccess(result: RequestParams) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching here lets the presenter stop referring to the closed activity.
        presenter.detachView()
    }

    override fun onRetry(result: RequestParams) {
    }
}
