/*
 * Reports a DataPresenter2 result to its view using the status given at construction. Kind 0 casts
 * the value to RequestParams, sets the status and calls onCancel. Any other kind casts it to
 * Throwable and shows the mapped error with that status.
 */
package app.loader

import app.data.RequestParams
import app.error.ErrorMapper
import io.reactivex.functions.Consumer as b_2
import com.telriro.teacher.base.bean.LoadStatus

class ResultConsumer(private val owner: DataPresenter2, private val status: LoadStatus, private val kind: Int) : b_2<Any?> {
    override fun accept(it: Any?) {
        when (kind) {
            0 -> {
                val params = it as RequestParams
                owner.view?.apply {
                    setLoadStatus(status)
                    onCancel(params)
                }
            }
            else -> {
                val err = it as Throwable
                owner.view?.apply {
                    setLoadStatus(status)
                    showMessage(ErrorMapper.map(err), ErrorMapper.code, status)
                }
            }
        }
    }
}
