/*
 * One Consumer class serves as both the success and the error handler of an Rx subscription,
 * chosen by the branch number; LoadPresenter passes 0 for results and 1 for errors. Each branch
 * reads the presenter's view at delivery time and does nothing if it is null; otherwise it sets
 * the given load status before handing over the payload.
 */
package app.request.load

import app.error.ErrorMapper
import app.params.RequestParams
import io.reactivex.functions.Consumer as b_2
import com.telriro.teacher.base.bean.LoadStatus

/**
 * Rx consumer used by [LoadPresenter.loadData]; [branch] selects the callback:
 *
 *   * branch 0 → result goes to `onDeleted`
 *   * branch 2 → result goes to `onStatusChanged`
 *   * any other branch → the error is shown on the view
 */
internal class LoadResultConsumer(
    private val presenter: LoadPresenter,
    private val loadStatus: LoadStatus,
    private val branch: Int,
) : b_2<Any?> {

    override fun accept(p0: Any?) {
        when (branch) {
            0 -> {
                val v = presenter.view
                // The cast assumes the stream emits RequestParams; any other payload throws
                // ClassCastException.
                val params = p0 as RequestParams
                if (v != null) {
                    v.setLoadStatus(loadStatus)
                    v.onDeleted(params)
                }
            }
            // Branch 1 and the else branch do the same thing: ErrorMapper turns the Throwable into
            // text, shown with its default code.
            1 -> {
                val v = presenter.view
                val t = p0 as Throwable
                if (v != null) {
                    v.setLoadStatus(loadStatus)
                    v.showMessage(ErrorMapper.map(t), ErrorMapper.DEFAULT_CODE, loadStatus)
                }
            }
            2 -> {
                val v = presenter.view
                val params = p0 as RequestParams
                if (v != null) {
                    v.setLoadStatus(loadStatus)
                    v.onStatusChanged(params, loadStatus)
                }
            }
            else -> {
                val v = presenter.view
                val t = p0 as Throwable
                if (v != null) {
                    v.setLoadStatus(loadStatus)
                    v.showMessage(ErrorMapper.map(t), ErrorMapper.DEFAULT_CODE, loadStatus)
                }
            }
        }
    }
}
