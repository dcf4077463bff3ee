/*
 * Starts background work for a StatsCallback view and routes the results back to it. fetch signs
 * the parameters, calls fetchPage and hands the result to two RequestStatusConsumer instances.
 * process runs ReportDataEmitter over the lazily created DataModel. Each disposable is passed to
 * addSubscription.
 */
package app.loader

import app.base.listener.StatsCallback
import app.consumer.SwitchConsumer
import app.consumer.ViewUpdateConsumer
import app.data.RequestParams
import app.helpers.applyIoUiPick
import app.presenter2.BasePresenter
import app.presenter2.ViewDefaults
import app.report.DataModel
import app.report.ReportDataEmitter
import app.rx.ApiServiceHolder
import app.util2.buildSignedForm
import com.telriro.teacher.base.bean.LoadStatus
import app.helpers.SchedulerUtil
import io.reactivex.Observable

class DataPresenter : BasePresenter<StatsCallback>() {

    private val model by lazy { DataModel() }

    /**
     * 请求加载
     */
    fun fetch(data: RequestParams, type: LoadStatus) {
        checkViewAttached()
        view?.showLoading("请求中...", type)
        val body = data.buildSignedForm()
        val disposable = ApiServiceHolder.service.fetchPage(body).applyIoUiPick()
            .subscribe(RequestStatusConsumer(this@DataPresenter, type, 0), RequestStatusConsumer(this@DataPresenter, type, 1))
        addSubscription(disposable)
    }

    /** The same as [fetch], for the student study report. */
    fun getStudyReport(data: RequestParams, type: LoadStatus) = fetch(data, type)

    /**
     * 数据处理
     */
    fun process(data: RequestParams, z: Boolean) {
        checkViewAttached()
        view?.let { ViewDefaults.showLoading(it, "数据处理中...") }
        // model is first built here, on the first process call, and reused afterwards.
        val composers = Observable.create(ReportDataEmitter(data, model, z)).compose(SchedulerUtil.ioToMain())
        val disposable = composers.subscribe(ViewUpdateConsumer(this@DataPresenter), SwitchConsumer(this@DataPresenter))
        addSubscription(disposable)
    }
}
