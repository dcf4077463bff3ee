/*
 * Kind 0 ends the LAYOUT load status and passes the result to onAccountInfoLoaded. Any other kind,
 * not only 1, ends the plain load status and calls onAlipayBound. A null view skips both.
 */
package app.consumer

import app.function.ActionConsumer
import com.telriro.teacher.base.bean.LoadStatus
import request.RequestParams

/**
 * 我的账户界面的成功回调：kind 0 为账户信息（整页加载），kind 1 为绑定支付宝账号的结果。
 * 先结束加载状态，再把结果交给界面。
 */
class AccountConsumer(private val presenter: CourseListPresenter, private val kind: Int) : ActionConsumer {

    override fun accept(t: Any?) {
        val data = t as RequestParams
        presenter.view?.apply {
            if (kind == 0) {
                setLoadStatus(LoadStatus.LAYOUT)
                onAccountInfoLoaded(data)
            } else {
                setLoadStatus()
                onAlipayBound(data)
            }
        }
    }
}
