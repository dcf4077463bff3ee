package app.holder2

import app.holder2.view.QuestionDetailView
import app.presenter2.BasePresenter

/**
 * 课程与题目详情的 presenter：LoadResultConsumer（kind 18）把课程交给 [QuestionDetailView.showCourse]，
 * ViewUpdateConsumer（kind 13）把题目详情交给 [QuestionDetailView.showQuestionDetail]，
 * 失败由 SwitchConsumer 与 ShareResultConsumer 报告。
 */
class LazyHolder : BasePresenter<QuestionDetailView>()
