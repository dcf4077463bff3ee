/*
 * Delivers a result to a LoadPresenter2 view, choosing the view callback by kind and applying the
 * status given at construction both to setLoadStatus and to the callback where it accepts one.
 */
package app.consumer

import app.data.RequestParams
import app.error.ErrorMapper
import app.function.ActionConsumer
import com.telriro.teacher.base.bean.LoadStatus

class TypedLoadConsumer(
    private val presenter: LoadPresenter2,
    private val status: LoadStatus,
    private val kind: Int
) : ActionConsumer {

    override fun accept(value: Any) {
        when (kind) {
            0 -> {
                val data = value as RequestParams
                presenter.view?.apply {
                    setLoadStatus(status)
                    onRecordsLoaded(data, status)
                }
            }
            // Kind 1 and every kind other than 0 and 2 handle a Throwable the same way: the error
            // is mapped by ErrorMapper and shown with the default code and the stored status, and
            // a null view skips it after the cast.
            1 -> {
                val err = value as Throwable
                presenter.view?.apply {
                    setLoadStatus(status)
                    showMessage(ErrorMapper.map(err), ErrorMapper.DEFAULT_CODE, status)
                }
            }
            2 -> {
                val data = value as RequestParams
                presenter.view?.apply {
                    setLoadStatus(status)
                    showList(data)
                }
            }
            else -> {
                val err = value as Throwable
                presenter.view?.apply {
                    setLoadStatus(status)
                    showMessage(ErrorMapper.map(err), ErrorMapper.DEFAULT_CODE, status)
                }
            }
        }
    }
}
