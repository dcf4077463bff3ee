package app.base.listener

import com.telriro.teacher.base.bean.LoadStatus
import app.error.ErrorMapper
import app.presenter2.BaseView
import request.RequestParams

/**
 * Six callbacks, all sharing the same single RequestParams argument.
 */
interface ContactCallback : BaseView {

    fun onEnter(params: RequestParams)

    fun onLeave(params: RequestParams)

    fun onReceive(params: RequestParams) = onExamRecordList(params)

    fun onAttach(params: RequestParams)

    fun onNext(params: RequestParams)

    fun onWarn(params: RequestParams)

    // The record screens name the list callback these ways too: each one arrives at [onReceive].

    fun onExamRecordList(params: RequestParams) {}

    fun onResult(params: RequestParams) {}

    fun onRefresh(params: RequestParams) = onReceive(params)

    /** A failed request: the load status is cleared and the error shown. */
    fun showError(error: Throwable, status: LoadStatus?) {
        setLoadStatus(status)
        showMessage(ErrorMapper.map(error), ErrorMapper.code, status)
    }
}
