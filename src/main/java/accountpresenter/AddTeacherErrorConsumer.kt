/*
 * Ends the OPERATE load status, then shows ErrorMapper's message and code, passing OPERATE again.
 * Nothing runs once the presenter's view is null.
 */
package accountpresenter

import app.consumer.RequestPresenter
import app.error.ErrorMapper
import app.function.ActionConsumer
import com.telriro.teacher.base.bean.LoadStatus

/**
 * [AddTeacherSuccessConsumer] 的错误端：结束加载提示并显示错误信息。
 */
class AddTeacherErrorConsumer(private val presenter: RequestPresenter) : ActionConsumer {

    override fun accept(t: Any?) {
        val error = t as Throwable
        presenter.view?.apply {
            setLoadStatus(LoadStatus.OPERATE)
            showMessage(ErrorMapper.map(error), ErrorMapper.code, LoadStatus.OPERATE)
        }
    }
}
