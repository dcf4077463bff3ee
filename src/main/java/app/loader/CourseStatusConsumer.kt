/*
 * A course request's outcome reaches the presenter's view through this consumer, which serves as
 * both the success and the failure consumer, told apart by kind. Nothing runs once the view is
 * detached.
 */
package app.loader

import app.error.ErrorMapper
import app.function.ActionConsumer
import com.telriro.teacher.base.bean.LoadStatus
import request.RequestParams

/**
 * 班级相册的相片列表：kind 0 把结果交给页面的 onOpen，其他 kind 报告请求错误；两者都先按 status 隐藏加载状态
 */
class CourseStatusConsumer(
    private val presenter: CoursePresenter,
    private val status: LoadStatus,
    private val kind: Int
) : ActionConsumer {

    override fun accept(t: Any?) {
        val view = presenter.view ?: return
        view.setLoadStatus(status)
        if (kind == 0) {
            view.onOpen(t as RequestParams)
        } else {
            // Any kind other than 0 expects t to be a Throwable.
            view.showMessage(ErrorMapper.map(t as Throwable), ErrorMapper.code, status)
        }
    }
}
