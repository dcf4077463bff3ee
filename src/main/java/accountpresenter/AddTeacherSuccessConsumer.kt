/*
 * Ends the OPERATE load status before passing the result to onAddTeacherResult. If the presenter's
 * view is null, the result is dropped.
 */
package accountpresenter

import app.consumer.RequestPresenter
import app.function.ActionConsumer
import com.telriro.teacher.base.bean.LoadStatus
import request.RequestParams

/**
 * 添加教师请求的成功回调：结束加载提示后把结果交给界面。
 */
class AddTeacherSuccessConsumer(private val presenter: RequestPresenter) : ActionConsumer {

    override fun accept(t: Any?) {
        val data = t as RequestParams
        presenter.view?.apply {
            setLoadStatus(LoadStatus.OPERATE)
            onAddTeacherResult(data)
        }
    }
}
