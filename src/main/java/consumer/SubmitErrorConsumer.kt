/*
 * Handles a failed class creation submit: the value must be a Throwable, and the message is shown
 * under OPERATE with ErrorMapper.DEFAULT_CODE rather than ErrorMapper.code.
 */
package consumer

import app.error.ErrorMapper
import app.function.ActionConsumer
import app.loader.SubmitPresenter
import com.telriro.teacher.base.bean.LoadStatus

/**
 * 创建班级提交失败：结束操作加载状态并提示错误
 */
class SubmitErrorConsumer(private val presenter: SubmitPresenter) : ActionConsumer {
    override fun accept(value: Any?) {
        val error = value as Throwable
        presenter.view?.apply {
            setLoadStatus(LoadStatus.OPERATE)
            showMessage(ErrorMapper.map(error), ErrorMapper.DEFAULT_CODE, LoadStatus.OPERATE)
        }
    }
}
