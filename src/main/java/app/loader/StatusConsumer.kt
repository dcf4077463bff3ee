/*
 * Serves as both the success and error handler of RequestPresenter.request. Kind 0 casts to
 * RequestParams, sets the stored status and calls onStart. Any other kind casts to Throwable and
 * shows the mapped error tagged with the same status.
 */
package app.loader

import app.data.RequestParams
import app.error.ErrorMapper
import io.reactivex.functions.Consumer as b_2
import com.telriro.teacher.base.bean.LoadStatus

class StatusConsumer(private val owner: RequestPresenter, private val status: LoadStatus, private val kind: Int) : b_2<Any?> {
    override fun accept(it: Any?) {
        when (kind) {
            0 -> {
                val params = it as RequestParams
                owner.view?.apply {
                    setLoadStatus(status)
                    onStart(params)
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
