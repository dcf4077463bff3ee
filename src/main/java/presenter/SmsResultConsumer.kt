package presenter

import app.function.ActionConsumer
import app.presenter.ServicePresenter
import request.RequestParams

/**
 * 发送短信验证码的结果：关闭加载框后交给 onSendSmsCodeResult
 */
class SmsResultConsumer(private val owner: ServicePresenter, private val kind: Int) : ActionConsumer {

    override fun accept(o: Any) {
        owner.view?.apply { setLoadStatus(); onSendSmsCodeResult(o as RequestParams) }
    }
}
