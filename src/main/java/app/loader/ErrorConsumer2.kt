/*
 * Error handler for CoursePresenter emissions: it resets the view's load status with the
 * no-argument setLoadStatus, then reports the mapped throwable text through onError with the
 * default code.
 */
package app.loader

import app.error.ErrorMapper
import io.reactivex.functions.Consumer as b_2

class ErrorConsumer2(p: CoursePresenter, val kind: Int) : b_2<Any?>  {

    val owner: CoursePresenter = p

    override fun accept(params: Any?) {
        // Both branches are identical, so kind does not change the outcome; a params value that is
        // not a Throwable throws ClassCastException.
        when(kind) {
            0 -> {
                val throwable = params as Throwable
                owner.view?.let {
                    it.setLoadStatus()
                    it.onError(ErrorMapper.map(throwable), ErrorMapper.DEFAULT_CODE)
                }
            }
            else -> {
                val throwable = params as Throwable
                owner.view?.let {
                    it.setLoadStatus()
                    it.onError(ErrorMapper.map(throwable), ErrorMapper.DEFAULT_CODE)
                }
            }
        }
    }
}
