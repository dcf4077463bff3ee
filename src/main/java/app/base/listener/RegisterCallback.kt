/*
 * Extends BaseView with three handlers, each taking one RequestParams argument.
 */
package app.base.listener

import app.presenter2.BaseView
import model.RequestParams

interface RegisterCallback : BaseView {

    fun onLoad(params: RequestParams)

    fun onRefresh(params: RequestParams)

    fun onClose(params: RequestParams)
}
