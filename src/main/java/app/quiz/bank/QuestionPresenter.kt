/*
 * Presenter for QuestionListView that builds its LexiconModel lazily, on first access.
 */
package app.quiz.bank

import app.presenter2.BasePresenter

class QuestionPresenter : BasePresenter<QuestionListView>() {
    val lazyFactory: Lazy<Any?> = lazy { LexiconModel() }
}
