/*
 * Handles a LoadPresenter success. It hides the loading indicator, then passes the RequestParams,
 * together with the logId, page and message fixed at construction, to onDraw.
 */
package app.loader

import app.data.RequestParams
import app.presenter2.ViewDefaults
import io.reactivex.functions.Consumer as b_2

/**
 * 成功回调
 */
class SaveResultConsumer(private val owner: LoadPresenter, private val logId: String, private val page: Int, private val message: String?)  : b_2<Any?> {
    override fun accept(it: Any?) {
        val params = it as RequestParams
        owner.view?.let { view ->
            ViewDefaults.hideLoading(view)
            view.onDraw(params, logId, page, message)
        }
    }
}
