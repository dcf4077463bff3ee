/*
 * Ends the plain load status and shows ErrorMapper's message and code for the failed request.
 * Nothing runs without a view.
 */
package app.consumer

import app.error.ErrorMapper
import app.function.ActionConsumer

/**
 * [AuthStrConsumer] 的错误端：结束加载提示并显示错误信息。
 */
class AuthStrErrorConsumer(private val presenter: CourseListPresenter) : ActionConsumer {

    override fun accept(t: Any?) {
        val error = t as Throwable
        presenter.view?.apply {
            setLoadStatus()
            showMessage(ErrorMapper.map(error), ErrorMapper.code)
        }
    }
}
