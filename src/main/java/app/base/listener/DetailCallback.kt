/*
 * Adds three BaseView callbacks, each receiving the RequestParams of its event.
 */
package app.base.listener

import app.presenter2.BaseView
import model.RequestParams

interface DetailCallback : BaseView {

    fun onQueue(params: RequestParams)

    fun onTrigger(params: RequestParams)

    fun onUpdateState(params: RequestParams)
}
