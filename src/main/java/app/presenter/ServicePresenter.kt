/*
 * Sends two signed form requests, save and update, and routes each result back to the attached
 * view. Both methods run the same steps in order: check the view, show a loading message, build
 * the signed body, subscribe through the shared schedulers and register the disposable with the
 * presenter. Successes go to DeleteConsumer and errors go to ExceptionConsumer. Save tags its
 * consumers 0 and update tags them 1, and each consumer calls setLoadStatus() before it reports to
 * the view.
 */
package app.presenter

import app.helpers.SchedulerUtil
import app.main.contract.MainPageListener
import app.menu.privilege.PrivilegeService
import app.presenter2.BasePresenter
import app.rx.ApiServiceHolder
import app.util2.buildSignedForm
import io.reactivex.internal.functions.Functions
import model.RequestParams
import java.util.Objects

class ServicePresenter : BasePresenter<MainPageListener>() {

    val api: PrivilegeService by lazy { PrivilegeService() }

    fun save(data: RequestParams) {
        checkViewAttached()
        view?.showLoading("设置中...")
        // The lazy repository is initialized before the request body is built
        val repository = api
        val requestBody = data.buildSignedForm()
        Objects.requireNonNull(repository)
        // Subscribes onNext, onError, onComplete and onSubscribe handlers. Completion and
        // subscription need no work here.
        val disposable = SchedulerUtil.applySchedulers(
            ApiServiceHolder.service.save(requestBody)
        ).subscribe(
            DeleteConsumer(this, 0),
            ExceptionConsumer(this, 0),
            Functions.EMPTY_ACTION,
            Functions.emptyConsumer()
        )
        addSubscription(disposable)
    }

    fun update(data: RequestParams) {
        checkViewAttached()
        view?.showLoading("设置中...")
        // The lazy repository is initialized before the request body is built
        val repository = api
        val requestBody = data.buildSignedForm()
        Objects.requireNonNull(repository)
        val disposable = SchedulerUtil.applySchedulers(
            ApiServiceHolder.service.update(requestBody)
        ).subscribe(
            DeleteConsumer(this, 1),
            ExceptionConsumer(this, 1),
            Functions.EMPTY_ACTION,
            Functions.emptyConsumer()
        )
        addSubscription(disposable)
    }
}
