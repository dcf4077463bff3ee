/*
 * Handles a ReviewPresenter request. Kind 0 treats params as a RequestParams result and calls
 * onReset; any other kind treats it as a Throwable and shows the mapped message. Both branches
 * first set the view's load status to the stored status.
 */
package app.loader

import app.error.ErrorMapper
import app.request.RequestParams
import io.reactivex.functions.Consumer as b_2
import com.telriro.teacher.base.bean.LoadStatus

class ReviewStatusConsumer(p: ReviewPresenter, val status: LoadStatus, val kind: Int) : b_2<Any?> {

    val owner: ReviewPresenter = p

    override fun accept(params: Any?) {
        when(kind) {
            0 -> {
                val dfu = params as RequestParams
                owner.view?.let {
                    it.setLoadStatus(status)
                    it.onReset(dfu)
                }
            }
            else -> {
                val throwable = params as Throwable
                owner.view?.let {
                    it.setLoadStatus(status)
                    it.showMessage(ErrorMapper.map(throwable), ErrorMapper.DEFAULT_CODE, status)
                }
            }
        }
    }
}
