/*
 * Sends a request that sets a group member's manager identity for the group open in a
 * GroupManagerSettingActivity, and runs as a no-argument function. invoke fills the form with the
 * stored token, groupId, logId and identity (under the key iden), then shows the presenter's
 * loading view. It signs the form and subscribes to setGroupManager. ManagerResultConsumer
 * receives the result together with logId, ViewUpdateConsumer receives errors, and the presenter
 * keeps the disposable.
 */
package app.chat.callback2

import app.rx.ApiServiceHolder
import com.telriro.teacher.ui.txIM.activity.GroupManagerSettingActivity
import app.consumer.ViewUpdateConsumer
import handler.ManagerResultConsumer
import app.util2.buildSignedForm
import params.RequestParams
import io.reactivex.internal.functions.Functions
import app.helpers.MmkvStringReader
import app.helpers.SchedulerUtil

class GroupManagerSettingRequest(
    val activity: GroupManagerSettingActivity,
    val logId: String,
    val identity: Int
) :
    () -> Unit {


    override fun invoke() {
        val presenter = activity.presenter
        val params = RequestParams(null)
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
        // identity is sent exactly as given; no range check is made here.
        params.put("iden", identity)

        presenter.checkViewAttached()
        presenter.view?.showLoading("请求中...")
        // the model is resolved before the request is sent
        presenter.model
        val requestBody = params.buildSignedForm()
        val disposable = SchedulerUtil.applySchedulers(
            ApiServiceHolder.service.setGroupManager(requestBody),
            "RetrofitManager.service.\u2026chedulerUtils.ioToMain())"
        ).subscribe(
            ManagerResultConsumer(presenter, logId),
            ViewUpdateConsumer(presenter),
            Functions.EMPTY_ACTION,
            Functions.emptyConsumer()
        )
        presenter.addSubscription(disposable)
    }


}
