package app.load

import app.presenter2.BasePresenter
import contract.PagedDataView
import app.model.ResourceApiService

/**
 * Adds no members of its own beyond the service.
 */
class TypeLoadPresenter : BasePresenter<PagedDataView>() {
    /**
     * ResourceApiService is built on the first access of model.
     */
    private val model by lazy { ResourceApiService() }
}
