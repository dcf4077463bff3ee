/*
 * Extends BaseView with three RequestParams handlers; onEnable and onDraw also receive strings,
 * and onDraw an Int.
 */
package app.base.listener

import app.presenter2.BaseView
import model.RequestParams

interface ReportCallback : BaseView {

    fun onEnable(params: RequestParams, name: String)

    fun onBlock(params: RequestParams)

    fun onDraw(params: RequestParams, value: String, block: Int, total: String?)
}
