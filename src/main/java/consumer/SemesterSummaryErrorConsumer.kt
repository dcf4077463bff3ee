/*
 * Handles a failed semester summary request: the Throwable cast happens inside apply, so a null
 * view skips it, and the message is shown under LAYOUT.
 */
package consumer

import app.error.ErrorMapper
import app.function.ActionConsumer
import app.loader.HistoryPresenter
import com.telriro.teacher.base.bean.LoadStatus

/**
 * 学期汇总请求出错：页面显示错误
 */
class SemesterSummaryErrorConsumer(private val presenter: HistoryPresenter) : ActionConsumer {

    override fun accept(t: Any?) {
        presenter.view?.apply {
            setLoadStatus(LoadStatus.LAYOUT)
            showMessage(ErrorMapper.map(t as Throwable), ErrorMapper.code, LoadStatus.LAYOUT)
        }
    }
}
