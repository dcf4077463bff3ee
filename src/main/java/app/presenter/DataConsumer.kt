/*
 * Hands a received RequestParams to the presenter's view after setLoadStatus(), to onStart when
 * kind is 0 and to onRefresh otherwise.
 */
package app.presenter

import consumers.ActionConsumer
import model.RequestParams

class DataConsumer(private val owner: ServicePresenter, private val kind: Int) : ActionConsumer {

    override fun accept(o: Any) { when (kind) {
        // Nothing happens without an attached view, and a value that is not RequestParams fails
        // the cast.
        0 -> { owner.view?.apply { setLoadStatus(); onStart(o as RequestParams) } }
        else -> { owner.view?.apply { setLoadStatus(); onRefresh(o as RequestParams) } }
    } }
}
