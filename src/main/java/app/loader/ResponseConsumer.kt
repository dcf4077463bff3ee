/*
 * Success handler for CoursePresenter requests: after the no-argument setLoadStatus, kind 0
 * forwards the RequestParams result to forwardSelect and any other kind forwards it to
 * forwardClick.
 */
package app.loader

import app.request.RequestParams
import io.reactivex.functions.Consumer as b_2

class ResponseConsumer(p: CoursePresenter, val kind: Int) : b_2<Any?> {

    val owner: CoursePresenter = p

    override fun accept(params: Any?) {

        when(kind) {
            0 -> {
                val dfu = params as RequestParams
                owner.view?.let {
                    it.setLoadStatus()
                    it.forwardSelect(dfu)
                }
            }
            else -> {
                val dfu = params as RequestParams
                owner.view?.let {
                    it.setLoadStatus()
                    it.forwardClick(dfu)
                }
            }
        }
    }
}
