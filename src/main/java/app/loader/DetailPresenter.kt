/*
 * Requests detail data for a ContactCallback view in the same order as the file-data loader:
 * loading message, signed form body, shared API service, then DetailStatusConsumer handlers and a
 * registered subscription.
 */
package app.loader

import app.base.listener.ContactCallback
import app.helpers.applySchedulers
import app.presenter2.BasePresenter
import app.report.DetailRepository
import app.request.RequestParams
import app.rx.ApiServiceHolder
import app.util2.buildSignedForm
import com.telriro.teacher.base.bean.LoadStatus
import java.util.Objects

class DetailPresenter : BasePresenter<ContactCallback>() {
    val repository: DetailRepository by lazy { DetailRepository() }

    fun load(data: RequestParams, type: LoadStatus) {
        checkViewAttached()
        view?.showLoading("加载中...", type)
        val detailRepository = repository
        val requestBody = data.buildSignedForm()
        Objects.requireNonNull(detailRepository)
        // With kinds 4 and 5, a result reaches the view's onAttach and an error becomes a mapped
        // message through showMessage. In both cases the view's load status is first set to type.
        val disposable = ApiServiceHolder.service.getDetailData(requestBody)
            .applySchedulers("RetrofitManager.service.…chedulerUtils.ioToMain())")
            .subscribe(
                DetailStatusConsumer(this, type, 4),
                DetailStatusConsumer(this, type, 5),
            )
        addSubscription(disposable)
    }
}
