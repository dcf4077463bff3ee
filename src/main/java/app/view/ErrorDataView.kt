/*
 * View contract that adds detail, data and error-text display to BaseView.
 */
package app.view

import app.presenter2.BaseView
import app.data.RequestParams

interface ErrorDataView : BaseView {
    fun showDetail(result: RequestParams)
    fun showData(result: RequestParams)
    fun showError(msg: String)
}
