/*
 * Branch-selected Rx consumer that forwards a RequestParams payload to a RequestPresenter's
 * RetryCallback view after resetting its load status to LAYOUT.
 */
package app.request.load

import app.params.RequestParams
import io.reactivex.functions.Consumer as b_2
import com.telriro.teacher.base.bean.LoadStatus

/**
 * Rx consumer for [RequestPresenter] results.
 *
 * Branch 0 → `onRetry(params)`; any other branch → `onLoaded(params)`.
 */
internal class ResponseConsumer(
    private val presenter: RequestPresenter,
    private val branch: Int,
) : b_2<Any?> {

    override fun accept(p0: Any?) {
        // The view is read once per event; if it is null, the payload is still cast but no view
        // method is called.
        val v = presenter.view
        when (branch) {
            0 -> {
                val params = p0 as RequestParams
                if (v != null) {
                    v.setLoadStatus(LoadStatus.LAYOUT)
                    v.onRetry(params)
                }
            }
            else -> {
                val params = p0 as RequestParams
                if (v != null) {
                    v.setLoadStatus(LoadStatus.LAYOUT)
                    v.onLoaded(params)
                }
            }
        }
    }
}
