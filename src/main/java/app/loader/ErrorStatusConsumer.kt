/*
 * Error handler for SubmitPresenter requests. Its kind decides which load status the failure
 * belongs to, and that status is used both for the view's status and for the message it shows.
 */
package app.loader

import app.error.ErrorMapper
import io.reactivex.functions.Consumer as b_2
import com.telriro.teacher.base.bean.LoadStatus

class ErrorStatusConsumer(p: SubmitPresenter, val kind: Int) : b_2<Any?>  {

    val owner: SubmitPresenter = p

    override fun accept(params: Any?) {
        when(kind) {
            // Kind 0 marks the failure as LAYOUT; every other kind, for example 1 or 7, falls to
            // the else branch and uses OPERATE.
            0 -> {
                val throwable = params as Throwable
                owner.view?.let {
                    val status = LoadStatus.LAYOUT
                    it.setLoadStatus(status)
                    it.showMessage(ErrorMapper.map(throwable), ErrorMapper.DEFAULT_CODE, status)
                }
            }
            else -> {
                val throwable = params as Throwable
                owner.view?.let {
                    it.setLoadStatus(LoadStatus.OPERATE)
                    it.showMessage(ErrorMapper.map(throwable), ErrorMapper.DEFAULT_CODE, LoadStatus.OPERATE)
                }
            }
        }
    }
}
