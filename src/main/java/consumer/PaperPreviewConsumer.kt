package consumer

import app.function.ActionConsumer
import com.telriro.teacher.base.bean.LoadStatus
import presenter.StatsPresenter
import request.RequestParams

/**
 * The whole paper for its preview goes to the view's showDetail.
 */
class PaperPreviewConsumer(private val presenter: StatsPresenter) : ActionConsumer {
    /**
     * t must be the RequestParams of the response.
     */
    override fun accept(t: Any?) {
        val params = t as RequestParams
        presenter.view?.apply {
            setLoadStatus(LoadStatus.LAYOUT)
            showDetail(params)
        }
    }
}
