/*
 * Handles a failed transfer-in class search: the value must be a Throwable, and the message is
 * shown under LAYOUT with ErrorMapper.DEFAULT_CODE rather than ErrorMapper.code.
 */
package consumer

import app.error.ErrorMapper
import app.function.ActionConsumer
import app.loader.ExtraPresenter
import com.telriro.teacher.base.bean.LoadStatus

/**
 * 转入班级搜索失败：页面显示错误状态并提示
 */
class TransferInStudentsErrorConsumer(private val presenter: ExtraPresenter) : ActionConsumer {
    override fun accept(value: Any?) {
        val error = value as Throwable
        presenter.view?.apply {
            setLoadStatus(LoadStatus.LAYOUT)
            showMessage(ErrorMapper.map(error), ErrorMapper.DEFAULT_CODE, LoadStatus.LAYOUT)
        }
    }
}
