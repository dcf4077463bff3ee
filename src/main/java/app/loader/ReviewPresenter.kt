package app.loader

import app.base.listener.CartCallback
import app.presenter2.BasePresenter
import app.report.ReportRepository

class ReviewPresenter : BasePresenter<CartCallback>() {
    /**
     * Built on first access, not when the presenter is created.
     */
    val repository: ReportRepository by lazy { ReportRepository() }

    /** The repository, as the screens ask for it before building a request. */
    fun getModel(): ReportRepository = repository
}
