/*
 * Handles a successful SMS login: the cast to RequestParams sits inside apply, so it only runs
 * when the view is present.
 */
package consumer

import app.function.ActionConsumer
import presenters.PhoneLoginPresenter
import request.RequestParams

/**
 * 短信登录的结果：关闭加载框后交给 showData
 */
class PhoneLoginConsumer(private val presenter: PhoneLoginPresenter) : ActionConsumer {

    override fun accept(o: Any) {
        presenter.view?.apply { setLoadStatus(); showData(o as RequestParams) }
    }
}
