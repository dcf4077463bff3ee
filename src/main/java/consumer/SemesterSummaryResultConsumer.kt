/*
 * Handles a semester summary result: LAYOUT is ended before onDrop, and the RequestParams cast
 * runs only when the view is present.
 */
package consumer

import app.function.ActionConsumer
import app.loader.HistoryPresenter
import com.telriro.teacher.base.bean.LoadStatus
import request.RequestParams

/**
 * 学期汇总的结果交给页面的 onDrop，先隐藏页面的加载状态
 */
class SemesterSummaryResultConsumer(private val presenter: HistoryPresenter) : ActionConsumer {

    override fun accept(t: Any?) {
        presenter.view?.apply {
            setLoadStatus(LoadStatus.LAYOUT)
            onDrop(t as RequestParams)
        }
    }
}
