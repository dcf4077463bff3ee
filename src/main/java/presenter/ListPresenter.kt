/*
 * Presenter for a QuestionStatusView that builds its ApiCall lazily, on first read of service.
 */
package presenter

import app.presenter2.BasePresenter
import app.quiz.bank.QuestionStatusView
import repository.ApiCall

class ListPresenter : BasePresenter<QuestionStatusView>() {
    val serviceLazy = lazy { ApiCall() }

    val service get() = serviceLazy.value
}
