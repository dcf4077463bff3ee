/*
 * Handles a failed request: the value must be a Throwable, and with a view attached the whole page
 * switches to LoadStatus.LAYOUT before the mapped message and code are shown.
 */
package presenter

import app.consumer.LoadPresenter2
import app.error.ErrorMapper
import app.function.ActionConsumer
import com.telriro.teacher.base.bean.LoadStatus

/**
 * [AccountInfoSuccessConsumer] 的错误端：结束整页加载并显示错误页与错误信息。
 */
class AccountInfoErrorConsumer(private val presenter: LoadPresenter2) : ActionConsumer {

    override fun accept(t: Any?) {
        val error = t as Throwable
        presenter.view?.apply {
            setLoadStatus(LoadStatus.LAYOUT)
            showMessage(ErrorMapper.map(error), ErrorMapper.code, LoadStatus.LAYOUT)
        }
    }
}
