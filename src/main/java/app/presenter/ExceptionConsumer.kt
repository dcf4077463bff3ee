/*
 * Maps a Throwable through ErrorMapper.map and shows it with ErrorMapper.DEFAULT_CODE after
 * setLoadStatus(); ServicePresenter uses it as the error handler of save and update.
 */
package app.presenter

import consumers.ActionConsumer
import errors.ErrorMapper

class ExceptionConsumer(private val owner: ServicePresenter, private val kind: Int) : ActionConsumer {

    override fun accept(o: Any) { when (kind) {
        0 -> { owner.view?.apply { setLoadStatus(); showMessage(ErrorMapper.map(o as Throwable), ErrorMapper.DEFAULT_CODE) } }
        else -> { owner.view?.apply { setLoadStatus(); showMessage(ErrorMapper.map(o as Throwable), ErrorMapper.DEFAULT_CODE) } }
    } }
}
