/*
 * Adds four BaseView callbacks to implement, each receiving the RequestParams of its event.
 */
package app.base.listener

import app.presenter2.BaseView
import model.RequestParams

interface HomeCallback : BaseView {

    fun onJoin(params: RequestParams)

    fun onLoaded(params: RequestParams)

    fun onQuit(params: RequestParams)

    fun onZoom(params: RequestParams)
}
