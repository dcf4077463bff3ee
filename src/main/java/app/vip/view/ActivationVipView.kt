package app.vip.view

import app.presenter2.BaseView
import request.RequestParams

/**
 * 激活会员的结果：ViewUpdateConsumer（kind 9）把 app.consumer.LoadPresenter 的视图当作它，
 * 把结果交给 [showActivationVip]。
 */
interface ActivationVipView : BaseView {

    /** 激活会员请求的结果 */
    fun showActivationVip(data: RequestParams) {}
}
