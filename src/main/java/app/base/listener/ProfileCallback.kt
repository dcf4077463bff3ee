/*
 * Extends BaseView with four handlers, and every one takes only the RequestParams of its event.
 */
package app.base.listener

import app.presenter2.BaseView
import model.RequestParams

interface ProfileCallback : BaseView {

    fun onShow(params: RequestParams)
    
    fun onHide(params: RequestParams)

    fun onError2(params: RequestParams)

    fun onRetry(params: RequestParams)
}
