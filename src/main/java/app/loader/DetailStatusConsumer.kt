/*
 * Turns one Rx emission into a view update for the detail presenter. The kind chosen at
 * construction picks which view callback runs. Every branch first sets the view's load status to
 * the stored status, then passes on the result or the mapped error.
 */
package app.loader

import app.error.ErrorMapper
import app.request.RequestParams
import io.reactivex.functions.Consumer as b_2
import com.telriro.teacher.base.bean.LoadStatus

// even kinds deliver a result, odd kinds the matching error
class DetailStatusConsumer(p: DetailPresenter, val status: LoadStatus, val kind: Int) : b_2<Any?>  {

    /**
     * Only owner.view is read, and only when an emission arrives, so a view missing at that moment
     * gets no call.
     */
    val owner: DetailPresenter = p

    override fun accept(params: Any?) {
        // Kinds 0, 2, 4 and 6 cast params to RequestParams and call onResult, onNext, onAttach and
        // onLeave respectively; a value of another type there throws ClassCastException.
        when(kind) {
            0 -> {
                val dfu = params as RequestParams
                owner.view?.let {
                    it.setLoadStatus(status)
                    it.onResult(dfu)
                }
            }
            1 -> {
                val throwable = params as Throwable
                owner.view?.let {
                it.setLoadStatus(status)
                // Every error branch sends ErrorMapper's text with ErrorMapper.DEFAULT_CODE and
                // the same status it just set, so the code shown never depends on the throwable.
                it.showMessage(ErrorMapper.map(throwable), ErrorMapper.DEFAULT_CODE, status)
                }
            }
            2 -> {
                val dfu = params as RequestParams
                owner.view?.let {
                    it.setLoadStatus(status)
                    it.onNext(dfu)
                }
            }
            3 -> {
                val throwable = params as Throwable
                owner.view?.let {
                    it.setLoadStatus(status)
                    it.showMessage(ErrorMapper.map(throwable), ErrorMapper.DEFAULT_CODE, status)
                }
            }
            4 -> {
                val dfu = params as RequestParams
                owner.view?.let {
                    it.setLoadStatus(status)
                    it.onAttach(dfu)
                }
            }
            5 -> {
                val throwable = params as Throwable
                owner.view?.let {
                    it.setLoadStatus(status)
                    it.showMessage(ErrorMapper.map(throwable), ErrorMapper.DEFAULT_CODE, status)
                }
            }
            6 -> {
                val dfu = params as RequestParams
                owner.view?.let {
                    it.setLoadStatus(status)
                    it.onLeave(dfu)
                }
            }
            else -> {
                // Kind 7 and any value outside 0 to 7 land here and are treated as an error,
                // exactly like kinds 1, 3 and 5.
                val throwable = params as Throwable
                owner.view?.let {
                    it.setLoadStatus(status)
                    it.showMessage(ErrorMapper.map(throwable), ErrorMapper.DEFAULT_CODE, status)
                }
            }
        }
    }
}
