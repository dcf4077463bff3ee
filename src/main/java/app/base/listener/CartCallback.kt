/*
 * Adds four BaseView callbacks, each receiving the RequestParams of its event.
 */
package app.base.listener

import app.presenter2.BaseView
import model.RequestParams

interface CartCallback : BaseView {

    fun onPause(params: RequestParams)

    fun onBack(params: RequestParams)

    fun onResume(params: RequestParams)

    fun onReset(params: RequestParams)
}
