/*
 * Delivers a result to a RefreshPresenter's view: kind 0 expects RequestParams and shows it
 * through showAgency, and every other kind expects a Throwable shown as a mapped message with the
 * default code.
 */
package app.consumer

import app.data.RequestParams
import app.error.ErrorMapper
import app.function.ActionConsumer
import com.telriro.teacher.base.bean.LoadStatus

class TypedRefreshConsumer(
    private val presenter: RefreshPresenter,
    private val status: LoadStatus,
    private val kind: Int
) : ActionConsumer {

    override fun accept(value: Any) {
        when (kind) {
            0 -> {
                val data = value as RequestParams
                presenter.view?.apply {
                    setLoadStatus(status)
                    showAgency(data)
                }
            }
            else -> {
                // A value that is not a Throwable throws ClassCastException here, before the view
                // is checked.
                val err = value as Throwable
                presenter.view?.apply {
                    setLoadStatus(status)
                    showMessage(ErrorMapper.map(err), ErrorMapper.DEFAULT_CODE)
                }
            }
        }
    }
}
