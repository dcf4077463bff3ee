/*
 * Follows the same pattern for CoursePresenter with a caller-chosen status. Kind 0 casts params to
 * RequestParams and calls onOpen; any other kind casts it to Throwable and shows ErrorMapper's
 * text with DEFAULT_CODE. Both branches set the view's load status first and do nothing when no
 * view is present.
 */
package app.loader

import app.error.ErrorMapper
import app.request.RequestParams
import io.reactivex.functions.Consumer as b_2
import com.telriro.teacher.base.bean.LoadStatus

class StatusConsumer2(p: CoursePresenter, val status: LoadStatus, val kind: Int) : b_2<Any?> {

    val owner: CoursePresenter = p

    override fun accept(params: Any?) {
        when(kind) {
            0 -> {
                val dfu = params as RequestParams
                owner.view?.let {
                    it.setLoadStatus(status)
                    it.onOpen(dfu)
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
