/*
 * Loads a report for a ReportCallback view. load shows a loading indicator for the given
 * LoadStatus, signs the parameters and calls loadReport. It then passes the outcome to two
 * StatusConsumer3 instances that differ only in kind: 0 in the success slot and 1 in the error
 * slot.
 */
package app.loader

import app.base.listener.ReportCallback
import app.data.RequestParams
import app.helpers.applyIoUiPick
import app.presenter2.BasePresenter
import app.report.ReportModel
import app.rx.ApiServiceHolder
import app.util2.buildSignedForm
import com.telriro.teacher.base.bean.LoadStatus

/**
 * 数据加载Presenter
 */
class LoadPresenter: BasePresenter<ReportCallback>() {
    
    val model by lazy { ReportModel() }

    /**
     * 加载数据
     */
    fun load(data: RequestParams, type: LoadStatus) {
        checkViewAttached()
        view?.showLoading("加载中...", type)
        val body = data.buildSignedForm()
        val disposable = ApiServiceHolder.service.loadReport(body).applyIoUiPick()
            .subscribe(StatusConsumer3(this@LoadPresenter, type, 0), StatusConsumer3(this@LoadPresenter, type, 1))
        addSubscription(disposable)
    }
}
