package app.holder2.view

import app.presenter2.BaseView
import request.RequestParams

/**
 * [app.holder2.LazyHolder] 的视图。每个界面只实现自己用到的回调，其余保持空实现。
 */
interface QuestionDetailView : BaseView {

    /** 课程请求的结果 */
    fun showCourse(data: RequestParams) {}

    /** 题目详情请求的结果 */
    fun showQuestionDetail(data: RequestParams) {}
}
