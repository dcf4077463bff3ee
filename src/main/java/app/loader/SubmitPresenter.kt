/*
 * Submits a signed class-home request. It checks the view and shows a loading layout, signs the
 * parameters, then runs the API call through SchedulerUtil. Results and errors go to the status
 * consumers, and the subscription is kept with the presenter.
 */
package app.loader

import app.base.listener.HomeCallback
import app.helpers.SchedulerUtil
import app.presenter2.BasePresenter
import app.report.ClassModel2
import app.request.RequestParams
import app.rx.ApiServiceHolder
import app.util2.buildSignedForm
import com.telriro.teacher.base.bean.LoadStatus

class SubmitPresenter : BasePresenter<HomeCallback>() {
    /**
     * ClassModel2 is built only when service or getModel is first used.
     */
    private val serviceLazy = lazy { ClassModel2() }
    val service by serviceLazy

    /** The data layer, created on first use. */
    fun getModel(): ClassModel2 = service

    /**
     * 请求数据
     * @param data      请求参数
     */
    fun submit(data: RequestParams) {
        // Checked first, before the view is used to show loading.
        checkViewAttached()
        view?.showLoading("请求中...", LoadStatus.LAYOUT)
        val signedRequestBody = data.buildSignedForm()
        val disposable = SchedulerUtil.applySchedulers(ApiServiceHolder.service.disposeClassHome(signedRequestBody),
                "RetrofitManager.service.…chedulerUtils.ioToMain())")
                .subscribe(
                        LayoutStatusConsumer(this, 0),
                        ErrorStatusConsumer(this, 0),
                )
        addSubscription(disposable)
    }
}
