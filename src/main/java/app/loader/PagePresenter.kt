package app.loader

import app.base.listener.ProfileCallback
import app.presenter2.BasePresenter
import app.report.ExamRecordDetailModel
import app.report.ReportRepository

class PagePresenter: BasePresenter<ProfileCallback>() {

    private val model by lazy { ExamRecordDetailModel() }

    /**
     * Both models are lazy and each is built on its own first access.
     */
    private val pageModel by lazy { ReportRepository() }

    /** The exam record model, which also fetches the class's students. */
    val studentModel: ExamRecordDetailModel
        get() = model
}
