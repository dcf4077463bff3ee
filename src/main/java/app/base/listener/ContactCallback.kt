package app.base.listener

import app.presenter2.BaseView
import model.RequestParams

/**
 * Six callbacks, all sharing the same single RequestParams argument.
 */
interface ContactCallback : BaseView {

    fun onEnter(params: RequestParams)

    fun onLeave(params: RequestParams)

    fun onResult(params: RequestParams)

    fun onAttach(params: RequestParams)

    fun onNext(params: RequestParams)

    fun onWarn(params: RequestParams)
}
