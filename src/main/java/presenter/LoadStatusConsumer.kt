/*
 * Handles both outcomes for a DetailPresenter. With kind 0 the argument is treated as
 * RequestParams and passed to showError. With any other kind it is treated as a Throwable, and
 * ErrorMapper's message and code are shown. Both paths set the load status first.
 */
package presenter

import app.quiz.bank.QuestionDetailStatusView
import errors.ErrorMapper
import callback.ActionConsumer
import com.telriro.teacher.base.bean.LoadStatus
import request.RequestParams

class LoadStatusConsumer(
    val presenter: DetailPresenter,
    val status: LoadStatus,
    val kind: Int
) : ActionConsumer {
    override fun accept(param: Any) {
        when (kind) {
            0 -> {
                val params = param as RequestParams
                // The view is read at callback time and may be null, in which case nothing is
                // updated.
                val view = presenter.view as QuestionDetailStatusView?
                view?.setLoadStatus(status)
                view?.showError(params)
            }
            else -> {
                val privateTeacherError = param as Throwable
                val view = presenter.view as QuestionDetailStatusView?
                view?.setLoadStatus(status)

                view?.showMessage(ErrorMapper.map(privateTeacherError), ErrorMapper.code, status)
            }
        }
    }
}
