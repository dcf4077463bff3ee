/*
 * Handles a successful password login: the cast to RequestParams sits inside apply, so a null view
 * skips the cast.
 */
package consumer

import app.function.ActionConsumer
import presenters.NumberLoginPresenter
import request.RequestParams

/**
 * 账号密码登录的结果：关闭加载框后交给 showData
 */
class NumberLoginConsumer(private val presenter: NumberLoginPresenter) : ActionConsumer {

    override fun accept(o: Any) {
        presenter.view?.apply { setLoadStatus(); showData(o as RequestParams) }
    }
}
