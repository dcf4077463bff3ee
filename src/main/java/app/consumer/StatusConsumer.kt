/*
 * Reports a request outcome to a LoadPresenter's view with a LoadStatus chosen by the caller: kind
 * 0 treats the value as RequestParams for onOrderIncomeDetailResult, and any other kind treats it
 * as a Throwable mapped by ErrorMapper.
 */
package app.consumer

import com.telriro.teacher.base.bean.LoadStatus
import app.error.ErrorMapper
import app.function.ActionConsumer
import app.net.RequestParams

/**
 * 按指定的 LoadStatus 处理数据（kind 为 0）或错误
 */
class StatusConsumer(private val presenter: LoadPresenter, private val status: LoadStatus, private val kind: Int) : ActionConsumer {

    override fun accept(t: Any?) {
        when (kind) {
            0 -> {
                val params = t as RequestParams
                presenter.view?.apply {
                    setLoadStatus(status)
                    // The status given to the constructor goes to both calls, so one instance
                    // reports a single status.
                    onOrderIncomeDetailResult(params, status)
                }
            }
            else -> {
                val error = t as Throwable
                presenter.view?.apply {
                    setLoadStatus(status)
                    showMessage(ErrorMapper.map(error), ErrorMapper.code, status)
                }
            }
        }
    }
}
