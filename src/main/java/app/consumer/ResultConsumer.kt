/*
 * Routes one callback value to the presenter's view: kind 0 treats it as request parameters and
 * passes it on as the loaded list, any other kind treats it as a throwable and shows its mapped
 * message and code.
 */
package app.consumer

import app.error.ErrorMapper
import app.net.RequestParams
import app.function.ActionConsumer
import com.telriro.teacher.base.bean.LoadStatus

/**
 * kind 为 0 时处理请求返回的数据，否则处理请求异常；两种情况都会先更新加载状态。
 */
class ResultConsumer(
    private val presenter: RequestPresenter,
    private val status: LoadStatus,
    private val kind: Int,
) : ActionConsumer {
    override fun accept(o: Any) {
        val view = presenter.view
        if (kind == 0) {
            val dfu = o as RequestParams
            // A detached view drops the value without any update.
            if (view != null) {
                view.setLoadStatus(status)
                view.onTeacherListLoaded(dfu)
            }
        } else {
            val throwable = o as Throwable
            if (view != null) {
                view.setLoadStatus(status)
                val error = ErrorMapper.map(throwable)
                view.showMessage(error, ErrorMapper.code, status)
            }
        }
    }
}
