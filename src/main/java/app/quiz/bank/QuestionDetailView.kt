package app.quiz.bank

import app.presenter2.BaseView
import app.data.RequestParams

/**
 * View contract for a screen that renders one question's detail from request parameters.
 */
interface QuestionDetailView : BaseView {
    fun showDetail(params: RequestParams)
}
