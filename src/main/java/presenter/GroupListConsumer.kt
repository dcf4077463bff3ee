/*
 * Serves both ends of one request: kind 0 expects a RequestParams and passes it to
 * onMessageFlagged, and any other kind expects a Throwable and shows it through ErrorMapper.
 */
package presenter

import app.error.ErrorMapper
import app.function.ActionConsumer
import com.telriro.teacher.base.bean.LoadStatus
import request.RequestParams

/**
 * 我的群列表请求的回调：kind 0 收到群列表交给 onMessageFlagged，其余 kind 收到异常并提示。
 * 两种情况都先按 [status] 结束加载状态。
 */
class GroupListConsumer(
    private val presenter: MyGroupListPresenter,
    private val status: LoadStatus,
    private val kind: Int,
) : ActionConsumer {
    override fun accept(value: Any) {
        when (kind) {
            0 -> {
                val data = value as RequestParams
                // When presenter.view is null, nothing happens and the reply is dropped.
                presenter.view?.apply {
                    setLoadStatus(status)
                    onMessageFlagged(data)
                }
            }
            else -> {
                // If this consumer has a kind other than 0 and gets a value that is not a
                // Throwable, the cast throws ClassCastException here.
                val error = value as Throwable
                presenter.view?.apply {
                    setLoadStatus(status)
                    showMessage(ErrorMapper.map(error), ErrorMapper.code, status)
                }
            }
        }
    }
}
