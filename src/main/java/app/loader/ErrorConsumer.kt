/*
 * Shows a mapped error message on a PagePresenter's view, and both kinds cast the input to
 * Throwable. Kind 0 sets the LAYOUT load status and tags the message with it. Any other kind hides
 * the loading dialog and shows the message untagged. Nothing happens while view is null.
 */
package app.loader

import app.error.ErrorMapper
import app.presenter2.ViewDefaults
import io.reactivex.functions.Consumer as b_2
import com.telriro.teacher.base.bean.LoadStatus

class ErrorConsumer(private val owner: PagePresenter, private val kind: Int) : b_2<Any?> {
    override fun accept(it: Any?) {
        when (kind) {
            0 -> {
                val err = it as Throwable
                owner.view?.apply {
                    setLoadStatus(LoadStatus.LAYOUT)
                    showMessage(ErrorMapper.map(err), ErrorMapper.code, LoadStatus.LAYOUT)
                }
            }
            else -> {
                val err = it as Throwable
                owner.view?.apply {
                    ViewDefaults.hideLoading(this)
                    showMessage(ErrorMapper.map(err), ErrorMapper.code)
                }
            }
        }
    }
}
