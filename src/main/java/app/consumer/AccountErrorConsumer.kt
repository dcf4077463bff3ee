/*
 * Uses the same kinds as AccountConsumer. Kind 0 ends LAYOUT loading and shows the mapped error
 * with LAYOUT. Every other kind ends the plain load status and shows the error without a status.
 * Nothing happens when the view is null.
 */
package app.consumer

import app.error.ErrorMapper
import app.function.ActionConsumer
import com.telriro.teacher.base.bean.LoadStatus

/**
 * [AccountConsumer] 的错误端：kind 0 的账户信息请求失败时显示整页错误，kind 1 只提示信息。
 */
class AccountErrorConsumer(private val presenter: CourseListPresenter, private val kind: Int) : ActionConsumer {

    override fun accept(t: Any?) {
        val error = t as Throwable
        presenter.view?.apply {
            if (kind == 0) {
                setLoadStatus(LoadStatus.LAYOUT)
                showMessage(ErrorMapper.map(error), ErrorMapper.code, LoadStatus.LAYOUT)
            } else {
                setLoadStatus()
                showMessage(ErrorMapper.map(error), ErrorMapper.code)
            }
        }
    }
}
