/*
 * Presenter for a QuestionDetailStatusView whose DetailModel is built lazily, on first read of
 * model.
 */
package presenter

import app.presenter2.BasePresenter
import app.quiz.bank.QuestionDetailStatusView
import repository.DetailModel

class DetailPresenter : BasePresenter<QuestionDetailStatusView>() {
    val serviceLazy = lazy { DetailModel() }

    val model get() = serviceLazy.value


}
