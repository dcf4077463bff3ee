package app.request.load

import app.error.ErrorMapper
import io.reactivex.functions.Consumer as b_2
import com.telriro.teacher.base.bean.LoadStatus

/**
 * Rx error consumer for [RequestPresenter].
 * All branches share the same body: reset the load status and show the error.
 */
class ErrorConsumer(
    private val presenter: RequestPresenter,
    @Suppress("UNUSED_PARAMETER") private val branch: Int,
) : b_2<Any?> {

    /**
     * The branch is ignored. p0 must be a Throwable, and nothing is shown without a view.
     */
    override fun accept(p0: Any?) {
        val t = p0 as Throwable
        presenter.view?.apply {
            setLoadStatus(LoadStatus.LAYOUT)
            showMessage(ErrorMapper.map(t), ErrorMapper.DEFAULT_CODE, LoadStatus.LAYOUT)
        }
    }
}
