/*
 * Submits a transfer of the given students from outClassId into inClassId. It fills request
 * parameters with a stored token, the two class ids and the student ids, then shows a loading
 * message when the presenter has a view. Finally it signs the parameters into a form and hands the
 * request's subscription to the presenter.
 */
package app.classmanager.callback

import app.consumer.DispatchingConsumer
import app.consumer.LoadSuccessConsumer
import app.helpers.MmkvStringReader
import app.helpers.SchedulerUtil
import app.network.RequestParams
import app.rx.ApiServiceHolder
import app.util2.buildSignedForm
import com.telriro.teacher.ui.classManager.activity.ClassCanTransferInStudentActivity

class TransferStudentsInvoker(
    val activity: ClassCanTransferInStudentActivity
) : (String, String, List<String>) -> Unit {
    override fun invoke(outClassId: String, inClassId: String, studentIds: List<String>) {
        val activity = this.activity
        val presenter = activity.getPresenter()
        val params = RequestParams(null)
        MmkvStringReader.readInto(
            "userLoginInfoFile",
            "userToken",
            "",
            "mmkvWithID(USER_LOGIN_FI\u2026codeString(KEY_TOKEN, \"\")",
            params,
            "token"
        )
        params.put("classId", outClassId)
        params.put("targetClassId", inClassId)
        params.putList(studentIds)
        presenter.checkViewAttached()
        val view = presenter.view
        if (view != null) {
            view.showLoading("提交中...")
        }
        // initializes the presenter's lazily created model
        presenter.getModel()
        val observable = ApiServiceHolder.service
            .submitTransfer(params.buildSignedForm())
        // Registering through addSubscription leaves the subscription with the presenter. Each
        // emitted response goes to LoadSuccessConsumer and an error goes to DispatchingConsumer,
        // and both are built on the same presenter.
        presenter.addSubscription(
            SchedulerUtil.applySchedulers(
                observable,
                "RetrofitManager.service.\u2026chedulerUtils.ioToMain())"
            ).subscribe(
                LoadSuccessConsumer(presenter),
                DispatchingConsumer(presenter),
            )
        )
    }
}
