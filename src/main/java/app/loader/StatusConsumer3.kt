/*
 * Handles both the success and error results of a LogListPresenter request. With KIND 0 it sets
 * the load status and passes the value to onBlock as RequestParams. With any other KIND it sets
 * the status and shows the ErrorMapper text with the default code.
 */
package app.loader

import app.error.ErrorMapper
import app.request.RequestParams
import com.telriro.teacher.base.bean.LoadStatus
import io.reactivex.functions.Consumer

class StatusConsumer3(private val presenter: LogListPresenter, private val status: LoadStatus, private val KIND: Int) : Consumer<Any?> {
    override fun accept(t: Any?) {
        if (KIND == 0) {
            // Nothing happens when no view is attached. A value of the wrong type throws
            // ClassCastException at the cast.
            presenter.view?.run {
                setLoadStatus(status)
                onBlock(t as RequestParams)
            }
        } else {
            presenter.view?.run {
                val error = t as Throwable
                setLoadStatus(status)
                showMessage(ErrorMapper.map(error), ErrorMapper.DEFAULT_CODE, status)
            }
        }

    }
}
