/*
 * Adds three BaseView callbacks, each receiving the RequestParams of its event.
 */
package app.base.listener

import app.presenter2.BaseView
import model.RequestParams

interface LoginCallback : BaseView {

    fun onStart(params: RequestParams)

    fun onSuccess(params: RequestParams)

    fun onFailure(params: RequestParams)
}
