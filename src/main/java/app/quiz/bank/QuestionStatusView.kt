package app.quiz.bank

import app.presenter2.BaseView
import app.data.RequestParams

/**
 * View contract for loading, content and empty states, each driven by request parameters.
 */
interface QuestionStatusView : BaseView {
    fun showLoading(params: RequestParams)
    fun showContent(params: RequestParams)
    fun showEmpty(params: RequestParams)
}
