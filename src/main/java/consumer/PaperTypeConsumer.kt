package consumer

import app.function.ActionConsumer
import com.telriro.teacher.base.bean.LoadStatus
import presenter.DataRequestPresenter
import request.RequestParams

/**
 * The sources of a paper's questions (JLPT levels and textbooks) go to the view's onRequestSuccess.
 */
class PaperTypeConsumer(private val presenter: DataRequestPresenter) : ActionConsumer {
    /**
     * t must be the RequestParams of the response.
     */
    override fun accept(t: Any?) {
        val params = t as RequestParams
        presenter.view?.apply {
            setLoadStatus(LoadStatus.LAYOUT)
            onRequestSuccess(params)
        }
    }
}
