/*
 * Reports the outcome of DataPresenter.fetch to the owner's view. Kind 0 casts to RequestParams,
 * sets the given status and calls onPrepare. Any other kind casts to Throwable, calls
 * setLoadStatus with no argument and shows the mapped message tagged with status.
 */
package app.loader

import app.data.RequestParams
import app.error.ErrorMapper
import io.reactivex.functions.Consumer as b_2
import com.telriro.teacher.base.bean.LoadStatus

class RequestStatusConsumer(private val owner: DataPresenter, private val status: LoadStatus, private val kind: Int) : b_2<Any?> {
    override fun accept(it: Any?) {
        when (kind) {
            0 -> {
                val params = it as RequestParams
                owner.view?.apply {
                    setLoadStatus(status)
                    onPrepare(params)
                }
            }
            else -> {
                val err = it as Throwable
                owner.view?.apply {
                    setLoadStatus()
                    showMessage(ErrorMapper.map(err), ErrorMapper.code, status)
                }
            }
        }
    }
}
