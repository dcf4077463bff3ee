package app.base.listener

import app.presenter2.BaseView
import request.RequestParams

/**
 * Each callback receives the RequestParams of the request it reports.
 */
interface LoginCallback : BaseView {

    fun onStart(params: RequestParams)

    fun onSuccess(params: RequestParams)

    fun onFailure(params: RequestParams)
}
