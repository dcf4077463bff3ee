package app.report

/**
 * 学员评语的数据层。ExamPresenter 懒创建它；请求经 ApiServiceHolder.service 发出。
 */
class StudentCommentModel
