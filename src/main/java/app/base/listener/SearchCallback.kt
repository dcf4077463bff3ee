/*
 * Extends BaseView with two handlers, each taking one RequestParams.
 */
package app.base.listener

import app.presenter2.BaseView
import model.RequestParams

interface SearchCallback : BaseView {

    fun onDrop(params: RequestParams)

    fun onFinish(params: RequestParams)
}
