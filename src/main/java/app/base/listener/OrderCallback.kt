package app.base.listener

import app.presenter2.BaseView
import model.RequestParams

/**
 * Five callbacks, each receiving only the RequestParams of the request.
 */
interface OrderCallback : BaseView {

    fun onOpen(params: RequestParams)

    fun onClick2(params: RequestParams)

    fun onSelect(params: RequestParams)

    fun onDismiss(params: RequestParams)

    fun onUpdate(params: RequestParams)

    // The album's consumers report under these names too.

    /** Same as [onSelect]. */
    fun forwardSelect(params: RequestParams) = onSelect(params)

    /** Same as [onClick2]. */
    fun forwardClick(params: RequestParams) = onClick2(params)

    /** A request error, shown as [showMessage] does. */
    fun onError(msg: String, code: Int) = showMessage(msg, code)
}
