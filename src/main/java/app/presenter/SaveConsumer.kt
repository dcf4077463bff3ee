/*
 * Calls setLoadStatus() on the presenter's view, then passes the RequestParams to onLoadMore when
 * kind is 0 and to onFailure otherwise.
 */
package app.presenter

import consumers.ActionConsumer
import model.RequestParams

class SaveConsumer(private val owner: ServicePresenter, private val kind: Int) : ActionConsumer {

    override fun accept(o: Any) { when (kind) {
        0 -> { owner.view?.apply { setLoadStatus(); onLoadMore(o as RequestParams) } }
        else -> { owner.view?.apply { setLoadStatus(); onFailure(o as RequestParams) } }
    } }
}
