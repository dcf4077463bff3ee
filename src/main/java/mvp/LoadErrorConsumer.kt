/*
 * Handles a failed request: the value must be a Throwable, and with a view attached the page
 * leaves loading for LoadStatus.LAYOUT and shows the mapped message and code.
 */
package mvp

import app.consumer.LoadPresenter
import app.error.ErrorMapper
import app.function.ActionConsumer
import com.telriro.teacher.base.bean.LoadStatus

/**
 * 提现明细请求失败的回调：结束整页加载并显示错误页与错误信息。
 */
class LoadErrorConsumer(private val presenter: LoadPresenter) : ActionConsumer {

    override fun accept(t: Any?) {
        val error = t as Throwable
        presenter.view?.apply {
            setLoadStatus(LoadStatus.LAYOUT)
            showMessage(ErrorMapper.map(error), ErrorMapper.code, LoadStatus.LAYOUT)
        }
    }
}
