/*
 * Extends BaseView with two handlers that each take a RequestParams.
 */
package app.base.listener

import app.presenter2.BaseView
import model.RequestParams

interface NoticeCallback : BaseView {

    fun onWake(params: RequestParams)

    fun onJump(params: RequestParams)
}
