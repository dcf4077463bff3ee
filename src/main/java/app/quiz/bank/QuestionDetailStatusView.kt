package app.quiz.bank

import app.presenter2.BaseView
import app.data.RequestParams

/**
 * View contract for the error and retry states of a question detail, each given request
 * parameters.
 */
interface QuestionDetailStatusView : BaseView {
    fun showError(params: RequestParams)
    fun showRetry(params: RequestParams)
}
