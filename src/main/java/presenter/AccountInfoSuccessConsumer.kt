/*
 * Takes a response RequestParams and, if a view is attached, switches the page to
 * LoadStatus.LAYOUT before passing the data to onAccountInfoLoaded.
 */
package presenter

import app.consumer.LoadPresenter2
import app.function.ActionConsumer
import com.telriro.teacher.base.bean.LoadStatus
import request.RequestParams

/**
 * VIP 名额信息（可用名额、规则）请求的成功回调：结束整页加载后交给界面。
 */
class AccountInfoSuccessConsumer(private val presenter: LoadPresenter2) : ActionConsumer {

    override fun accept(t: Any?) {
        val data = t as RequestParams
        presenter.view?.apply {
            setLoadStatus(LoadStatus.LAYOUT)
            onAccountInfoLoaded(data)
        }
    }
}
