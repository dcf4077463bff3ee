/*
 * Handles a failed batch add of group members; value must be a Throwable, and nothing happens when
 * the presenter's view is null.
 */
package consumer

import app.error.ErrorMapper
import app.function.ActionConsumer
import app.presenter.GroupAddPresenter

/**
 * 批量添加群成员请求出错：关掉加载框并提示错误。
 */
class AddMembersErrorConsumer(private val presenter: GroupAddPresenter) : ActionConsumer {
    override fun accept(value: Any) {
        val error = value as Throwable
        presenter.view?.apply {
            setLoadStatus()
            showMessage(ErrorMapper.map(error), ErrorMapper.code)
        }
    }
}
