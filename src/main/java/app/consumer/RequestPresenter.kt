/*
 * Sends the parameters as a signed form through the shared API service's unbindTeacher call, moves
 * the result to the main thread and hands success and error to consumers bound to this presenter,
 * whose subscription the base presenter keeps.
 */
package app.consumer

import app.helpers.SchedulerUtil
import app.model.RequestModel2
import app.net.RequestParams
import app.presenter2.BasePresenter
import app.rx.ApiServiceHolder
import io.reactivex.internal.functions.Functions
import app.util2.buildSignedForm
import contract.AddTeacherView
import com.telriro.teacher.base.bean.LoadStatus

class RequestPresenter : BasePresenter<AddTeacherView>() {
    /**
     * Created only on the first read of model.
     */
    val modelLazy = lazy { RequestModel2() }

    val model: RequestModel2
        get() = modelLazy.value

    fun loadData(data: RequestParams) {
        checkViewAttached()
        view?.showLoading("请求中...", LoadStatus.OPERATE)

        val requestBody = data.buildSignedForm()
        val d = ApiServiceHolder.service.unbindTeacher(requestBody)
            .compose(SchedulerUtil.ioToMain())
            .subscribe(
                ViewUpdateConsumer(this@RequestPresenter),
                SwitchConsumer(this@RequestPresenter),
                Functions.EMPTY_ACTION,
                Functions.emptyConsumer()
            )

        addSubscription(d)
    }
}
