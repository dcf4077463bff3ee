package app.request.load

import app.helpers.SchedulerUtil
import app.model.RequestApiService
import app.mvp.status.RetryCallback
import app.params.RequestParams
import app.presenter2.BasePresenter
import app.consumer.DispatchingConsumer
import app.consumer.LoadSuccessConsumer
import app.rx.ApiServiceHolder
import app.util2.buildSignedForm
import com.telriro.teacher.base.bean.LoadStatus

/**
 * Presenter that sends a request through [RetrofitManager] and reports the
 * outcome to a [RetryCallback].
 */
class RequestPresenter : BasePresenter<RetryCallback>() {

    /**
     * SYNCHRONIZED builds the RequestApiService once, even when several threads reach it first.
     */
    private val serviceLazy: Lazy<RequestApiService> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        RequestApiService()
    }

    fun getService(): RequestApiService = serviceLazy.value

    /** The lazily built model; reading it builds it. */
    val model: RequestApiService get() = serviceLazy.value

    fun requestData(data: RequestParams) {
        checkViewAttached()
        // LAYOUT is fixed here. It matches the status that ResponseConsumer and ErrorConsumer
        // reset to.
        view?.showLoading("请求中...", LoadStatus.LAYOUT)
        // initialises the lazy model before the request
        getService()
        // The consumers follow the same order as in LoadPresenter: the result consumer first, then
        // the error consumer.
        addSubscription(
            ApiServiceHolder.service.selectGrammars(data.buildSignedForm())
                .compose(SchedulerUtil.ioToMain())
                .subscribe(
                    LoadSuccessConsumer(this),
                    DispatchingConsumer(this),
                )
        )
    }

    /**
     * 按语法内容搜索（grammarContent）：与 [requestData] 同一个接口，结果同样交给 onFailed。
     */
    fun requestGrammarDetailList(data: RequestParams) = requestData(data)
}
