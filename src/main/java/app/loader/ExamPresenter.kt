package app.loader

import app.base.listener.NoticeCallback
import app.presenter2.BasePresenter
import app.report.StudentCommentModel

class ExamPresenter : BasePresenter<NoticeCallback>() {
    val serviceLazy = lazy { StudentCommentModel() }

    /** Checks that a view is attached before a load starts. */
    fun onLoading() = checkViewAttached()

}
