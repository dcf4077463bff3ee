/*
 * Ends the load status, then gives the result to onPromoCodeRefreshed. A null view drops it, and a
 * value that is not a RequestParams fails the cast.
 */
package accountpresenter

import app.exam.ExamPresenter
import app.function.ActionConsumer
import request.RequestParams

/**
 * 刷新优惠码请求的成功回调：结束加载提示后把结果交给界面。
 */
class PromoCodeRefreshSuccessConsumer(private val presenter: ExamPresenter) : ActionConsumer {

    override fun accept(t: Any?) {
        val data = t as RequestParams
        presenter.view?.apply {
            setLoadStatus()
            onPromoCodeRefreshed(data)
        }
    }
}
