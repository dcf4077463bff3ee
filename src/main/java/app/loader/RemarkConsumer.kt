/*
 * Passes a DataPresenter2 result to the view's onResult with the fileId and remark fixed at
 * construction, after resetting the load status.
 */
package app.loader

import app.request.RequestParams
import io.reactivex.functions.Consumer as b_2

class RemarkConsumer(p: DataPresenter2, val fileId: String, val remark:String) : b_2<Any?> {

    val owner: DataPresenter2 = p

    override fun accept(params: Any?) {
        val dfu = params as RequestParams
        owner.view?.let {
            it.setLoadStatus()
            it.onResult(dfu, fileId, remark)
        }
    }
}
