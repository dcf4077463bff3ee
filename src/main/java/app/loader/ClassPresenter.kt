package app.loader

import app.base.listener.DetailCallback
import app.presenter2.BasePresenter
import app.report.PresenterBase

class ClassPresenter : BasePresenter<DetailCallback>() {
    private val serviceLazy = lazy { PresenterBase() }
    val service by serviceLazy

    /** The data layer, the same as [service]. */
    val model: PresenterBase
        get() = service
}
