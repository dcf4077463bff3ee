/*
 * Shows a request failure on a LoadPresenter's view through ErrorMapper: kind 0 uses LAYOUT status
 * for both calls, and any other kind passes no status at all.
 */
package app.consumer

import com.telriro.teacher.base.bean.LoadStatus
import app.error.ErrorMapper
import app.function.ActionConsumer

/**
 * 错误处理类
 */
class ErrorConsumer(private val presenter: LoadPresenter, private val kind: Int) : ActionConsumer {
    override fun accept(t: Any?) {
        when (kind) {
            0 -> {
                val error = t as Throwable
                presenter.view?.apply {
                    setLoadStatus(LoadStatus.LAYOUT)
                    // Arguments are evaluated left to right, so map(error) runs before
                    // ErrorMapper.code is read.
                    showMessage(ErrorMapper.map(error), ErrorMapper.code, LoadStatus.LAYOUT)
                }
            }
            else -> {
                val error = t as Throwable
                presenter.view?.apply {
                    setLoadStatus()
                    showMessage(ErrorMapper.map(error), ErrorMapper.code)
                }
            }
        }
    }
}
