/*
 * Presenter for SearchCallback views with a lazily created SearchModel.
 */
package app.loader

import app.base.listener.SearchCallback
import app.presenter2.BasePresenter
import app.report.SearchModel

class HistoryPresenter : BasePresenter<SearchCallback>() {
    private val serviceLazy = lazy { SearchModel() }
}
