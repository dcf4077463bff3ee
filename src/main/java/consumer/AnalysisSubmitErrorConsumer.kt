/*
 * Handles a failed analysis submission: value must be a Throwable, and the message is shown under
 * OPERATE, the same status that was just ended, rather than LAYOUT.
 */
package consumer

import app.error.ErrorMapper
import app.function.ActionConsumer
import app.request.load.LoadPresenter
import com.telriro.teacher.base.bean.LoadStatus

/**
 * 提交题目解析失败：关闭“保存中...”的加载框并提示错误，页面内容保留，可以再次提交。
 */
class AnalysisSubmitErrorConsumer(private val presenter: LoadPresenter) : ActionConsumer {

    override fun accept(value: Any?) {
        val e = value as Throwable
        presenter.view?.apply {
            setLoadStatus(LoadStatus.OPERATE)
            showMessage(ErrorMapper.map(e), ErrorMapper.code, LoadStatus.OPERATE)
        }
    }
}
