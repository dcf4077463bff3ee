/*
 * Drives three signed requests for a LoginCallback view, each started after checkViewAttached and
 * each registered with addSubscription. submit and update show a plain loading dialog through
 * ViewDefaults. request shows one tied to its LoadStatus and reports back through StatusConsumer.
 */
package app.loader

import app.base.listener.LoginCallback
import app.consumer.DispatchingConsumer
import app.consumer.LoadSuccessConsumer
import app.consumer.SwitchConsumer
import app.consumer.ViewUpdateConsumer
import app.data.RequestParams
import app.helpers.applyIoUiPick
import app.presenter2.BasePresenter
import app.presenter2.ViewDefaults
import app.report.RequestModel
import app.rx.ApiServiceHolder
import app.util2.buildSignedForm
import com.telriro.teacher.base.bean.LoadStatus

class RequestPresenter : BasePresenter<LoginCallback>() {

    private val model by lazy { RequestModel() }

    /**
     * 数据上传
     */
    fun submit(data: RequestParams) {
        checkViewAttached()
        view?.let { ViewDefaults.showLoading(it, "添加中...") }
        val body = data.buildSignedForm()
        val disposable = ApiServiceHolder.service.additionalRecord(body).applyIoUiPick()
            .subscribe(LoadSuccessConsumer(this@RequestPresenter), DispatchingConsumer(this@RequestPresenter))
        addSubscription(disposable)
    }

    /**
     * 请求加载接口
     */
    fun request(data: RequestParams, type: LoadStatus) {
        checkViewAttached()
        view?.showLoading("请求中...", type)
        val body = data.buildSignedForm()
        val disposable = ApiServiceHolder.service.selectAdditionalRecord(body).applyIoUiPick()
            .subscribe(StatusConsumer(this@RequestPresenter, type, 0), StatusConsumer(this@RequestPresenter, type, 1))
        addSubscription(disposable)
    }

    /**
     * 请求更新接口
     */
    fun update(data: RequestParams) {
        checkViewAttached()
        view?.let { ViewDefaults.showLoading(it, "请求中...") }
        val body = data.buildSignedForm()
        val disposable = ApiServiceHolder.service.getClassLevels(body).applyIoUiPick()
            .subscribe(ViewUpdateConsumer(this@RequestPresenter), SwitchConsumer(this@RequestPresenter))
        addSubscription(disposable)
    }
}
