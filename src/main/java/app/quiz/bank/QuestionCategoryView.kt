package app.quiz.bank

import app.presenter2.BaseView
import app.data.RequestParams

/**
 * View contract for a screen that shows question categories from request parameters.
 */
interface QuestionCategoryView : BaseView {
    fun showCategories(params: RequestParams)
}
