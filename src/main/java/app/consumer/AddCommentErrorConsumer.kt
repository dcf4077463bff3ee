/*
 * Shows the mapped message with ErrorMapper.DEFAULT_CODE rather than ErrorMapper.code, and uses
 * OPERATE for both the status and the message. A null view skips both calls.
 */
package app.consumer

import app.error.ErrorMapper
import app.function.ActionConsumer
import app.loader.ExamPresenter
import com.telriro.teacher.base.bean.LoadStatus

/**
 * 添加评语失败：结束操作加载状态并提示错误
 */
class AddCommentErrorConsumer(private val presenter: ExamPresenter) : ActionConsumer {
    override fun accept(value: Any?) {
        val error = value as Throwable
        presenter.view?.apply {
            setLoadStatus(LoadStatus.OPERATE)
            showMessage(ErrorMapper.map(error), ErrorMapper.DEFAULT_CODE, LoadStatus.OPERATE)
        }
    }
}
