/*
 * Sends a request that changes a group's lord for the group open in a GroupChangeLordActivity, and
 * runs as a no-argument function. invoke fills a form with the stored token, the activity's
 * groupId and the given logId, then shows the presenter's loading view. It signs the form and
 * subscribes to changeGroupLord on the schedulers from SchedulerUtil. Results go to
 * LoadResultConsumer and errors to ShareResultConsumer, and the presenter keeps the disposable.
 */
package app.chat.callback2

import app.rx.ApiServiceHolder
import com.telriro.teacher.ui.txIM.activity.GroupChangeLordActivity
import app.consumer.LoadResultConsumer
import app.consumer.ShareResultConsumer
import app.util2.buildSignedForm
import params.RequestParams
import io.reactivex.internal.functions.Functions
import app.helpers.MmkvStringReader
import app.helpers.SchedulerUtil

class ChangeLordRequest(
    val activity: GroupChangeLordActivity,
    val logId: String
) :
    () -> Unit {

    override fun invoke() {
        val presenter = activity.presenter
        val params = RequestParams(null)
        // Copies the stored user token into params under the key token, before the group fields
        // are added.
        MmkvStringReader.readInto(
            "userLoginInfoFile",
            "userToken",
            "",
            "mmkvWithID(USER_LOGIN_FI\u2026codeString(KEY_TOKEN, \"\")",
            params,
            "token"
        )
        params.put("groupId", activity.groupId)
        params.put("logId", logId)

        presenter.checkViewAttached()
        presenter.view?.showLoading("请求中...")
        // the model is resolved before the request is sent
        presenter.model
        val requestBody = params.buildSignedForm()
        val disposable = SchedulerUtil.applySchedulers(
            ApiServiceHolder.service.changeGroupLord(requestBody),
            "RetrofitManager.service.\u2026chedulerUtils.ioToMain())"
        ).subscribe(
            LoadResultConsumer(presenter),
            ShareResultConsumer(presenter),
            Functions.EMPTY_ACTION,
            Functions.emptyConsumer()
        )
        presenter.addSubscription(disposable)
    }

}
