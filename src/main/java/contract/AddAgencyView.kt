package contract

import app.presenter2.BaseView
import request.RequestParams

/**
 * 机构管理界面（机构列表、添加机构）的回调，由 app.consumer.RefreshPresenter 持有。
 * 每个界面只实现自己用到的回调，其余保持空实现。
 */
interface AddAgencyView : BaseView {

    /** 添加机构请求的结果 */
    fun onAddAgencyResult(data: RequestParams) {}

    /** 机构列表请求的结果 */
    fun onExtraResult(data: RequestParams) {}

    /** TypedRefreshConsumer 送来的机构数据 */
    fun showAgency(data: RequestParams) {}
}
