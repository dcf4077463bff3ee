/*
 * Ends the load status, then passes the result to onAddAgencyResult. If the presenter has no view,
 * the result is dropped.
 */
package accountpresenter

import app.consumer.RefreshPresenter
import app.function.ActionConsumer
import request.RequestParams

/**
 * 添加机构请求的成功回调：结束加载提示后把结果交给界面。
 */
class AddAgencySuccessConsumer(private val presenter: RefreshPresenter) : ActionConsumer {

    override fun accept(t: Any?) {
        val data = t as RequestParams
        presenter.view?.apply {
            setLoadStatus()
            onAddAgencyResult(data)
        }
    }
}
