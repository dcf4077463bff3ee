/*
 * Declares the result callbacks a presenter calls on a screen, each taking the server reply as
 * RequestParams. The list callbacks also take a LoadStatus. Every method has an empty body, so
 * calling a callback that a screen has not overridden does nothing.
 */
package x4

import app.presenter2.BaseView
import com.telriro.teacher.base.bean.LoadStatus
import request.RequestParams

/**
 * 我的账户、订单收益明细、提现明细三个界面的回调，由 app.consumer.LoadPresenter 与
 * app.consumer.CourseListPresenter 持有。每个界面只实现自己用到的回调，其余保持空实现。
 */
interface CourseView : BaseView {

    /** 账户信息（金额、规则、支付宝账号、所属机构）请求的结果 */
    fun onAccountInfoLoaded(data: RequestParams) {}

    /** 支付宝授权信息请求的结果 */
    fun onAuthInfoFetched(data: RequestParams) {}

    /** 绑定支付宝账号请求的结果 */
    fun onAlipayBound(data: RequestParams) {}

    /**
     * Takes the LoadStatus along with the reply, as onOrderIncomeDetailResult does.
     */
    fun onStatusChanged(data: RequestParams, type: LoadStatus) {}

    fun onDataEmpty(data: RequestParams) {}

    /** 订单收益明细的一页，[loadingStatus] 为发起这次加载的方式 */
    fun onOrderIncomeDetailResult(result: RequestParams, loadingStatus: LoadStatus) {}

    fun onLoadFailed(result: RequestParams) {}

    fun onRejectInviteResult(result: RequestParams) {}

    fun onLoadSuccess(result: RequestParams) {}

    fun onRetry(result: RequestParams) {}

    fun onBalanceLoaded(data: RequestParams) {}

    fun onWithdrawResult(data: RequestParams) {}

    /**
     * Like onStatusChanged, takes the LoadStatus with the reply, so one callback can serve more
     * than one kind of load.
     */
    fun onRecordListLoaded(data: RequestParams, type: LoadStatus) {}

    fun onAccountResult(data: RequestParams) {}

    /** 提现明细请求的结果 */
    fun onDetailsLoaded(data: RequestParams) {}

    /** ContentConsumer 送来的数据 */
    fun showData(data: RequestParams) {}

    /** ContentConsumer 送来的追加数据 */
    fun appendData(data: RequestParams) {}
}
