/*
 * Adds two BaseView callbacks, each given the event's RequestParams.
 */
package app.base.listener

import app.presenter2.BaseView
import model.RequestParams

interface MessageCallback : BaseView {

    fun onCreate(params: RequestParams)

    fun onLink(params: RequestParams)
}
