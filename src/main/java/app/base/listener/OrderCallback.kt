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
}
