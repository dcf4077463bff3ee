/*
 * Passes an Rx result or error on to the presenter's view. It is built with a load status and a
 * kind flag. On each accept it sets that status on the view, then forwards either the
 * RequestParams to onResult or the mapped error message and code to showMessage.
 */
package app.quiz.bank

import com.telriro.teacher.base.bean.LoadStatus
import app.error.ErrorMapper
import io.reactivex.functions.Consumer as b_2
import app.data.RequestParams

class QuestionLoadCallback(
    private val presenter: QuestionPresenter,
    private val type: LoadStatus,
    private val kind: Int,
) : b_2<Any?> {
    // kind 0 receives the loaded result, any other kind receives the failure
    override fun accept(result: Any?) {
        when (kind) {
            0 -> {
                val p = result as RequestParams
                // When the presenter has no view, or the view is not a QuestionListView, as?
                // yields null and the result is dropped.
                val v = presenter.view as? QuestionListView
                if (v != null) {
                    v.setLoadStatus(type)
                    v.onResult(p)
                }
            }
            else -> {
                // Any kind other than 0 expects a Throwable here; the status is still applied
                // before the message is shown.
                val e = result as Throwable
                val v = presenter.view as? QuestionListView
                if (v != null) {
                    v.setLoadStatus(type)
                    v.showMessage(ErrorMapper.map(e), ErrorMapper.code, type)
                }
            }
        }
    }
}
