/*
 * Handles a successful class creation submit: the value must be RequestParams, OPERATE is ended
 * before onQuit runs, and a null view skips both.
 */
package consumer

import app.function.ActionConsumer
import app.loader.SubmitPresenter
import com.telriro.teacher.base.bean.LoadStatus
import request.RequestParams

/**
 * 创建班级提交结果：结束操作加载状态，再交给界面的 onQuit
 */
class SubmitResultConsumer(private val presenter: SubmitPresenter) : ActionConsumer {
    override fun accept(value: Any?) {
        val params = value as RequestParams
        presenter.view?.apply {
            setLoadStatus(LoadStatus.OPERATE)
            onQuit(params)
        }
    }
}
