package app.quiz.bank

import app.presenter2.BaseView
import app.data.RequestParams

/**
 * View contract for showing a summary and for showing or hiding a progress indicator, each given
 * request parameters.
 */
interface QuestionSummaryView : BaseView {
    fun showSummary(params: RequestParams)
    fun showProgress(params: RequestParams)
    fun hideProgress(params: RequestParams)
}
