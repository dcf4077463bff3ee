/*
 * A presenter for ErrorDataView that builds its PhoneLoginRepository only on first access.
 */
package app.zalbenix

import app.presenter2.BasePresenter
import app.repository.PhoneLoginRepository
import app.view.ErrorDataView

class ServiceHolderB : BasePresenter<ErrorDataView>() {
    val lazyProvider by lazy { PhoneLoginRepository() }
}
