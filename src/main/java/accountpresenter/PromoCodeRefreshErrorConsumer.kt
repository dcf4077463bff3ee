/*
 * Ends the load status with no argument and shows ErrorMapper's message and code for the error.
 * Nothing happens without a view.
 */
package accountpresenter

import app.error.ErrorMapper
import app.exam.ExamPresenter
import app.function.ActionConsumer

/**
 * [PromoCodeRefreshSuccessConsumer] 的错误端：结束加载提示并显示错误信息。
 */
class PromoCodeRefreshErrorConsumer(private val presenter: ExamPresenter) : ActionConsumer {

    override fun accept(t: Any?) {
        val error = t as Throwable
        presenter.view?.apply {
            setLoadStatus()
            showMessage(ErrorMapper.map(error), ErrorMapper.code)
        }
    }
}
