/*
 * Presenter for a QuestionDetailView holding a lazily created StatsModel.
 */
package presenter

import app.presenter2.BasePresenter
import app.quiz.bank.QuestionDetailView
import repository.StatsModel

class StatsPresenter : BasePresenter<QuestionDetailView>() {
    val serviceLazy = lazy { StatsModel() }

}
