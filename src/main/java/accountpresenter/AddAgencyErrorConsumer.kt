/*
 * Ends the refresh presenter's load status and shows ErrorMapper's message and code for the error.
 * If the presenter's view is null, nothing happens.
 */
package accountpresenter

import app.consumer.RefreshPresenter
import app.error.ErrorMapper
import app.function.ActionConsumer

/**
 * [AddAgencySuccessConsumer] 的错误端：结束加载提示并显示错误信息。
 */
class AddAgencyErrorConsumer(private val presenter: RefreshPresenter) : ActionConsumer {

    override fun accept(t: Any?) {
        // Any value that is not a Throwable fails this cast.
        val error = t as Throwable
        presenter.view?.apply {
            setLoadStatus()
            showMessage(ErrorMapper.map(error), ErrorMapper.code)
        }
    }
}
