/*
 * Takes a response RequestParams and, if a view is attached, ends the loading state before passing
 * the data to onActivateResult.
 */
package presenter

import app.consumer.LoadPresenter2
import app.function.ActionConsumer
import request.RequestParams

/**
 * 激活 VIP 的成功回调：结束加载提示后把结果交给界面。
 */
class ActivateVipSuccessConsumer(private val presenter: LoadPresenter2) : ActionConsumer {

    override fun accept(t: Any?) {
        val data = t as RequestParams
        presenter.view?.apply {
            setLoadStatus()
            onActivateResult(data)
        }
    }
}
