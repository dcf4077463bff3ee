/*
 * Takes a Throwable and, if a view is attached, ends loading with the no-argument setLoadStatus
 * and shows the mapped message and code without a page status.
 */
package presenter

import app.consumer.LoadPresenter2
import app.error.ErrorMapper
import app.function.ActionConsumer

/**
 * [SearchMemberSuccessConsumer] 的错误端：结束加载提示并显示错误信息。
 */
class SearchMemberErrorConsumer(private val presenter: LoadPresenter2) : ActionConsumer {

    override fun accept(t: Any?) {
        val error = t as Throwable
        presenter.view?.apply {
            setLoadStatus()
            showMessage(ErrorMapper.map(error), ErrorMapper.code)
        }
    }
}
