package app.quiz.bank

import app.presenter2.BaseView
import app.data.RequestParams

/**
 * View contract for a question bank screen, called with request parameters on success and on
 * response.
 */
interface QuestionBankView : BaseView {
    fun onRequestSuccess(params: RequestParams)
    fun onRequestResponse(params: RequestParams)
}
