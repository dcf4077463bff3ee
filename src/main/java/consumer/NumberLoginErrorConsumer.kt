/*
 * Handles a failed password login: the value must be a Throwable, and the message goes out with
 * ErrorMapper.DEFAULT_CODE instead of ErrorMapper.code.
 */
package consumer

import app.error.ErrorMapper
import app.function.ActionConsumer
import presenters.NumberLoginPresenter

/**
 * 账号密码登录失败：关闭加载框并提示错误
 */
class NumberLoginErrorConsumer(private val presenter: NumberLoginPresenter) : ActionConsumer {

    override fun accept(o: Any) {
        presenter.view?.apply { setLoadStatus(); showMessage(ErrorMapper.map(o as Throwable), ErrorMapper.DEFAULT_CODE) }
    }
}
