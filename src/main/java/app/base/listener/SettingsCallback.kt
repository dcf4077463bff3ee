package app.base.listener

import app.presenter2.BaseView
import model.RequestParams

interface SettingsCallback : BaseView {

    fun onBind(params: RequestParams)

    fun onTitle(params: RequestParams, key: String)

    fun onCancel(params: RequestParams)

    /**
     * Month and day arrive as separate strings, not as a parsed date.
     */
    fun onResult(params: RequestParams, month: String, day: String)
}
