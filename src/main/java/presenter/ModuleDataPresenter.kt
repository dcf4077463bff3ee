/*
 * Presenter for a QuestionCategoryView whose ModuleDataModel is built lazily, on first read of
 * mService.
 */
package presenter

import app.presenter2.BasePresenter
import app.quiz.bank.QuestionCategoryView
import repository.ModuleDataModel

class ModuleDataPresenter : BasePresenter<QuestionCategoryView>() {
    val serviceLazy = lazy { ModuleDataModel() }

    val mService get() = serviceLazy.value
}
