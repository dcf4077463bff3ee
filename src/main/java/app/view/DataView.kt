/*
 * View contract that adds showData for a RequestParams result to BaseView.
 */
package app.view

import app.presenter2.BaseView
import app.data.RequestParams

interface DataView : BaseView {
    fun showData(result: RequestParams)
}
