/*
 * Presenter bound to DataView views, holding a DataRepository created lazily on first use.
 */
package app.load

import app.presenter2.BasePresenter
import app.view.DataView as LoadDataView
import app.model.DataRepository

class LoadPresenter : BasePresenter<LoadDataView>() {
    private val model by lazy { DataRepository() }
}
