package presenter

import app.function.ActionConsumer
import app.presenter.ServicePresenter
import request.RequestParams

/**
 * 重置密码的结果：关闭加载框后交给 onResetPasswordResult
 */
class ResultConsumer(private val owner: ServicePresenter, private val kind: Int) : ActionConsumer {

    override fun accept(o: Any) {
        owner.view?.apply { setLoadStatus(); onResetPasswordResult(o as RequestParams) }
    }
}
