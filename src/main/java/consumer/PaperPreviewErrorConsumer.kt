package consumer

import app.error.ErrorMapper
import app.function.ActionConsumer
import com.telriro.teacher.base.bean.LoadStatus
import presenter.StatsPresenter

/**
 * A failed request for the paper preview.
 */
class PaperPreviewErrorConsumer(private val presenter: StatsPresenter) : ActionConsumer {
    /**
     * t must be a Throwable; the message shows in the layout state.
     */
    override fun accept(t: Any?) {
        val error = t as Throwable
        presenter.view?.apply {
            setLoadStatus(LoadStatus.LAYOUT)
            showMessage(ErrorMapper.map(error), ErrorMapper.code, LoadStatus.LAYOUT)
        }
    }
}
