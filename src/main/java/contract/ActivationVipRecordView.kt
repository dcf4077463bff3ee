/*
 * Declares the callbacks shared by the VIP quota activation, activation record and recharge record
 * screens. Every member has an empty default body, so a call to a callback that a screen has not
 * overridden does nothing. Results arrive as RequestParams, and the load-type callbacks also
 * receive a LoadStatus. Implementers also carry BaseView's members.
 */
package contract

import app.presenter2.BaseView
import com.telriro.teacher.base.bean.LoadStatus
import request.RequestParams

/**
 * VIP 名额激活、激活记录、名额充值记录三个界面的回调，由 app.consumer.LoadPresenter2 持有。
 * 每个界面只实现自己用到的回调，其余保持空实现。
 */
interface ActivationVipRecordView : BaseView {

    /** 名额信息（可用名额、规则）请求的结果 */
    fun onAccountInfoLoaded(data: RequestParams) {}

    /** 按手机号查找会员的结果 */
    fun onMemberSearchResult(data: RequestParams) {}

    /** 激活 VIP 的结果 */
    fun onActivateResult(data: RequestParams) {}

    /**
     * Like onRecordsLoaded and onLoadResult, it receives the LoadStatus alongside the data.
     */
    fun onLoadStatus(data: RequestParams, type: LoadStatus) {}

    fun onError(data: RequestParams) {}

    /** 激活记录的一页，[type] 为发起这次加载的方式 */
    fun onRecordsLoaded(data: RequestParams, type: LoadStatus) {}

    fun onUpdateResult(data: RequestParams) {}

    fun onSubmitResult(data: RequestParams) {}

    fun onExtraResult(data: RequestParams) {}

    fun onDeleteResult(data: RequestParams) {}

    fun onLoadResult(data: RequestParams, type: LoadStatus) {}

    fun onRefreshResult(data: RequestParams) {}

    /** 名额充值记录请求的结果 */
    fun onRecordResult(data: RequestParams) {}

    fun onCancelResult(data: RequestParams) {}

    /** LoadResultConsumer 送来的记录 */
    fun showRecord(data: RequestParams) {}

    /** ViewUpdateConsumer 送来的记录 */
    fun showRecords(data: RequestParams) {}

    /** TypedLoadConsumer 送来的列表 */
    fun showList(data: RequestParams) {}
}
