/*
 * Loads file data for a SettingsCallback view. load shows a loading message for the given type,
 * signs the request parameters into a form body and sends it through the shared API service. The
 * outcome goes to two ResultConsumer instances, and the subscription is registered with the base
 * presenter.
 */
package app.loader

import app.base.listener.SettingsCallback
import app.helpers.applySchedulers
import app.presenter2.BasePresenter
import app.report.ClassFileApi
import app.request.RequestParams
import app.rx.ApiServiceHolder
import app.util2.buildSignedForm
import com.telriro.teacher.base.bean.LoadStatus
import java.util.Objects

class DataPresenter2 : BasePresenter<SettingsCallback>() {
    val repository: ClassFileApi by lazy { ClassFileApi() }

    fun load(data: RequestParams, type: LoadStatus) {
        checkViewAttached()
        view?.showLoading("请求中...", type)
        val fileApi = repository
        val requestBody = data.buildSignedForm()
        // Reading repository above creates it on first use, but the request itself goes through
        // ApiServiceHolder.service, not this repository.
        Objects.requireNonNull(fileApi)
        val disposable = ApiServiceHolder.service.getFileData(requestBody)
            .applySchedulers("RetrofitManager.service.…chedulerUtils.ioToMain())")
            .subscribe(
                ResultConsumer(this, type, 0),
                ResultConsumer(this, type, 1),
            )
        addSubscription(disposable)
    }
}
