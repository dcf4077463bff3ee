package app.loader

import app.base.listener.NoticeCallback
import app.presenter2.BasePresenter
import app.report.StudentCommentModel

class ExamPresenter : BasePresenter<NoticeCallback>() {
    private val serviceLazy = lazy { StudentCommentModel() }

}
