/*
 * Reports a finished request to the presenter's view by calling setLoadStatus() and then onSuccess
 * with the RequestParams, whatever kind is.
 */
package app.presenter

import consumers.ActionConsumer
import model.RequestParams

class DeleteConsumer(private val owner: ServicePresenter, private val kind: Int) : ActionConsumer {

    override fun accept(o: Any) { when (kind) {
        0 -> { owner.view?.apply { setLoadStatus(); onSuccess(o as RequestParams) } }
        else -> { owner.view?.apply { setLoadStatus(); onSuccess(o as RequestParams) } }
    } }
}
