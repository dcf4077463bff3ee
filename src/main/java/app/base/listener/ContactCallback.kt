package app.base.listener

import app.error.ErrorMapper
import app.presenter2.BaseView
import com.telriro.teacher.base.bean.LoadStatus
import model.RequestParams

/**
 * Six callbacks, all sharing the same single RequestParams argument.
 */
interface ContactCallback : BaseView {

    fun onEnter(params: RequestParams)

    fun onLeave(params: RequestParams)

    fun onResult(params: RequestParams) = onExamRecordList(params)

    fun onAttach(params: RequestParams)

    fun onNext(params: RequestParams)

    fun onWarn(params: RequestParams)

    // The exam record screen names the list callback this way too: it arrives at [onResult].

    fun onExamRecordList(params: RequestParams) {}

    /** A failed request: the load status is cleared and the error shown. */
    fun showError(error: Throwable, status: LoadStatus?) {
        setLoadStatus(status)
        showMessage(ErrorMapper.map(error), ErrorMapper.code, status)
    }
}
