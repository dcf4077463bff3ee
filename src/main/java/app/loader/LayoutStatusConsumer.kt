/*
 * Success handler for SubmitPresenter requests, split by kind like the matching error handler:
 * kind 0 sets LAYOUT and calls onLoaded, any other kind sets OPERATE and calls onZoom.
 */
package app.loader

import app.request.RequestParams
import io.reactivex.functions.Consumer as b_2
import com.telriro.teacher.base.bean.LoadStatus

class LayoutStatusConsumer(p: SubmitPresenter, val kind: Int) : b_2<Any?> {

    val owner: SubmitPresenter = p

    /**
     * params must be a RequestParams in both branches; nothing runs when the view is absent.
     */
    override fun accept(params: Any?) {
        when(kind) {
            0 -> {
                val dfu = params as RequestParams
                owner.view?.let {
                    it.setLoadStatus(LoadStatus.LAYOUT)
                    it.onLoaded(dfu)
                }
            }
            else -> {
                val dfu = params as RequestParams
                owner.view?.let {
                    it.setLoadStatus(LoadStatus.OPERATE)
                    it.onZoom(dfu)
                }
            }
        }
    }
}
