/*
 * Handles the response to sending a login SMS code; the RequestParams cast runs inside apply, only
 * when the view exists.
 */
package consumer

import app.function.ActionConsumer
import presenters.PhoneLoginPresenter
import request.RequestParams

/**
 * 发送登录验证码的结果：关闭加载框后交给 showDetail
 */
class SmsCodeConsumer(private val presenter: PhoneLoginPresenter) : ActionConsumer {

    override fun accept(o: Any) {
        presenter.view?.apply { setLoadStatus(); showDetail(o as RequestParams) }
    }
}
