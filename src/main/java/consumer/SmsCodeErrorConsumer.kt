/*
 * Handles a failure to send the login SMS code; the value must be a Throwable, shown with
 * ErrorMapper.DEFAULT_CODE.
 */
package consumer

import app.error.ErrorMapper
import app.function.ActionConsumer
import presenters.PhoneLoginPresenter

/**
 * 发送登录验证码失败：关闭加载框并提示错误
 */
class SmsCodeErrorConsumer(private val presenter: PhoneLoginPresenter) : ActionConsumer {

    override fun accept(o: Any) {
        presenter.view?.apply { setLoadStatus(); showMessage(ErrorMapper.map(o as Throwable), ErrorMapper.DEFAULT_CODE) }
    }
}
