/*
 * Handles a successful request for a LoadPresenter's view: kind 0 shows the RequestParams as new
 * data under LAYOUT status, and any other kind appends it after a no-argument status reset.
 */
package app.consumer

import com.telriro.teacher.base.bean.LoadStatus
import app.function.ActionConsumer
import app.net.RequestParams

/**
 * 数据请求成功的回调，kind 为 0 时显示数据，否则追加数据
 */
class ContentConsumer(private val presenter: LoadPresenter, private val kind: Int) : ActionConsumer {

    override fun accept(t: Any?) {
        when (kind) {
            0 -> {
                val params = t as RequestParams
                // Nothing happens when no view is attached.
                presenter.view?.apply {
                    setLoadStatus(LoadStatus.LAYOUT)
                    showData(params)
                }
            }
            else -> {
                val params = t as RequestParams
                presenter.view?.apply {
                    setLoadStatus()
                    appendData(params)
                }
            }
        }
    }
}
