/*
 * Casts the value to RequestParams, ends OPERATE loading, then calls onWarn with it. When the
 * presenter's view is null, the result is dropped.
 */
package app.consumer

import app.function.ActionConsumer
import app.loader.DetailPresenter
import com.telriro.teacher.base.bean.LoadStatus
import request.RequestParams

/**
 * 添加学员结果：结束操作加载状态，再交给界面的 onWarn
 */
class AddStudentConsumer(private val presenter: DetailPresenter) : ActionConsumer {
    override fun accept(value: Any?) {
        val params = value as RequestParams
        presenter.view?.apply {
            setLoadStatus(LoadStatus.OPERATE)
            onWarn(params)
        }
    }
}
