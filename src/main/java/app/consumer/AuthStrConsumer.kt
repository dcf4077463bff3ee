/*
 * Ends the plain load status, then calls onAuthInfoFetched with the result. A null view drops the
 * result.
 */
package app.consumer

import app.function.ActionConsumer
import request.RequestParams

/**
 * 支付宝授权信息（authStr）请求的成功回调：结束加载提示后交给界面发起授权。
 */
class AuthStrConsumer(private val presenter: CourseListPresenter) : ActionConsumer {

    override fun accept(t: Any?) {
        val data = t as RequestParams
        presenter.view?.apply {
            setLoadStatus()
            onAuthInfoFetched(data)
        }
    }
}
