/*
 * Presenter that loads a page of questions for a QuestionBankView. requestData shows loading with
 * the given status. It then sends the signed form through ApiServiceHolder.service on the
 * schedulers SchedulerUtil applies. Success goes to a LoadResultConsumer of kind 0 and failure to
 * one of kind 1.
 */
package presenter

import app.helpers.SchedulerUtil
import app.presenter2.BasePresenter
import app.quiz.bank.QuestionBankView
import app.rx.ApiServiceHolder
import app.util2.buildSignedForm
import com.telriro.teacher.base.bean.LoadStatus
import io.reactivex.internal.functions.Functions
import repository.DataRequestModel
import request.RequestParams

class DataRequestPresenter : BasePresenter<QuestionBankView>() {
    val serviceLazy = lazy { DataRequestModel() }


    fun requestData(data: RequestParams, type: LoadStatus) {
        this.checkViewAttached()
        view?.showLoading("\u8bf7\u6c42\u4e2d...", type)
        // The subscription is handed to addSubscription so the presenter keeps hold of it instead
        // of leaving it untracked.
        addSubscription(
            SchedulerUtil.applySchedulers(
                ApiServiceHolder.service
                    .selectPageQuestion(data.buildSignedForm()),
                "RetrofitManager.service.\u2026chedulerUtils.ioToMain())"
            )
                .subscribe(
                    LoadResultConsumer(this, type, 0),
                    LoadResultConsumer(this, type, 1),
                    Functions.EMPTY_ACTION,
                    Functions.emptyConsumer()
                )
        )
    }


}
