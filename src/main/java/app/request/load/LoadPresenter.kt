package app.request.load

import app.helpers.SchedulerUtil
import app.model.ApiService
import app.mvp.status.LoadStatusCallback
import app.params.RequestParams
import app.presenter2.BasePresenter
import app.rx.ApiServiceHolder
import app.util2.buildSignedForm
import com.telriro.teacher.base.bean.LoadStatus

/**
 * Presenter that sends a load request through [RetrofitManager] and reports
 * the outcome to a [LoadStatusCallback].
 */
class LoadPresenter : BasePresenter<LoadStatusCallback>() {

    /**
     * SYNCHRONIZED builds the ApiService once, even when several threads reach it first.
     */
    private val serviceLazy: Lazy<ApiService> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ApiService()
    }

    fun getService(): ApiService = serviceLazy.value

    /** The lazily built model; reading it builds it. */
    val model: ApiService get() = serviceLazy.value

    fun loadData(data: RequestParams, type: LoadStatus) {
        checkViewAttached()
        // The same type is later passed to both consumers, so the loading and finished states
        // share one status.
        view?.showLoading("加载中...", type)
        // initialises the lazy model before the request
        getService()
        // Branch 0 consumes the result (onDeleted) and branch 1 the error. The subscription is
        // registered with the presenter through addDisposable.
        addSubscription(
            ApiServiceHolder.service.selectBooks(data.buildSignedForm())
                .compose(SchedulerUtil.ioToMain())
                .subscribe(
                    LoadResultConsumer(this, type, 0),
                    LoadResultConsumer(this, type, 1),
                )
        )
    }
}
