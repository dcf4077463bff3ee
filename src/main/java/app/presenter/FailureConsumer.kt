/*
 * Maps a Throwable through ErrorMapper.map and shows the message with ErrorMapper.DEFAULT_CODE
 * after setLoadStatus(); without a view nothing happens, whatever kind is.
 */
package app.presenter

import consumers.ActionConsumer
import errors.ErrorMapper

class FailureConsumer(private val owner: ServicePresenter, private val kind: Int) : ActionConsumer {

    override fun accept(o: Any) { when (kind) {
        0 -> { owner.view?.apply { setLoadStatus(); showMessage(ErrorMapper.map(o as Throwable), ErrorMapper.DEFAULT_CODE) } }
        else -> { owner.view?.apply { setLoadStatus(); showMessage(ErrorMapper.map(o as Throwable), ErrorMapper.DEFAULT_CODE) } }
    } }
}
