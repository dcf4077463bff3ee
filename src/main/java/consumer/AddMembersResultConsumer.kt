/*
 * Handles a successful batch add of group members; value must be RequestParams, and nothing
 * happens when the presenter's view is null.
 */
package consumer

import app.function.ActionConsumer
import app.presenter.GroupAddPresenter
import request.RequestParams

/**
 * 批量添加群成员的结果：关掉加载框后交给 onMessageUpdated。
 */
class AddMembersResultConsumer(private val presenter: GroupAddPresenter) : ActionConsumer {
    override fun accept(value: Any) {
        val data = value as RequestParams
        presenter.view?.apply {
            setLoadStatus()
            onMessageUpdated(data)
        }
    }
}
