package app.loader

/** 评语界面（NoticeCallback）的 presenter：即 [ExamPresenter]。 */
typealias FeedbackPresenter = ExamPresenter
