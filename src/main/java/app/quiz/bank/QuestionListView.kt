package app.quiz.bank

import app.presenter2.BaseView
import app.data.RequestParams

/**
 * View contract for a question list: QuestionLoadCallback delivers results through onResult, and
 * showList takes row maps.
 */
interface QuestionListView : BaseView {
    fun onResult(params: RequestParams)
    fun showList(list: List<MutableMap<String, Any?>>)
}
