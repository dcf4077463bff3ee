/*
 * A presenter for DataView that builds its NumberLoginRepository only on first access.
 */
package app.zalbenix

import app.presenter2.BasePresenter
import app.repository.NumberLoginRepository
import app.view.DataView

class ServiceHolderA : BasePresenter<DataView>() {
    val lazyService by lazy { NumberLoginRepository() }
}
