/*
 * Presenter for a QuestionSummaryView whose RequestHelper is built only on first read of service.
 */
package presenter

import app.presenter2.BasePresenter
import app.quiz.bank.QuestionSummaryView
import repository.RequestHelper

class ConfigPresenter : BasePresenter<QuestionSummaryView>() {

    val serviceLazy = lazy { RequestHelper() }

    val service get() = serviceLazy.value

}
