/*
 * Runs after the IM SDK reports a successful kick and reports the removal to the app server. It
 * builds RequestParams with a value read from MMKV and the group id, then shows loading through
 * the activity's presenter. It posts a signed form to removeGroupMember and registers the
 * resulting disposable with the presenter. ResultConsumer2 receives logId on success, and
 * MemberRemoveErrorConsumer handles failures.
 */
package app.chat.callback2

import app.consumer.MemberRemoveErrorConsumer
import app.helpers.MmkvStringReader
import app.helpers.SchedulerUtil
import app.loader.ResultConsumer2
import app.params.RequestParams
import app.rx.ApiServiceHolder
import app.util2.buildSignedForm
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.telriro.teacher.ui.txIM.activity.GroupMembersRemoveListActivity
import com.tencent.imsdk.v2.V2TIMGroupMemberOperationResult
import com.tencent.imsdk.v2.V2TIMValueCallback

class KickMemberCallback(
    private val activity: GroupMembersRemoveListActivity,
    private val logId: String,
    private val content: String
) :
    V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>?> {
    override fun onSuccess(result: List<V2TIMGroupMemberOperationResult>?) {
        val presenter = activity.presenter
        val params = RequestParams(null)
        MmkvStringReader.readInto(
            "userLoginInfoFile", "userToken", "",
            "mmkvWithID(USER_LOGIN_FI\u2026codeString(KEY_TOKEN, \"\")", params, "token"
        )
        params.put("groupId", activity.groupId)
        params.put("", content)
        presenter.checkViewAttached()
        presenter.view?.showLoading("")
        // Creates the lazily initialised model before the request is sent
        presenter.model
        // The body is built only after every param has been put, so any param added after this
        // line would not reach the request.
        val requestBody = params.buildSignedForm()
        val disposable = SchedulerUtil.applySchedulers(
            ApiServiceHolder.service.removeGroupMember(requestBody),
            "RetrofitManager.service.\u2026chedulerUtils.ioToMain())"
        ).subscribe(ResultConsumer2(presenter, logId), MemberRemoveErrorConsumer(presenter))
        // Adding the disposable to the presenter ties the request's lifetime to the presenter's
        // subscriptions.
        presenter.addSubscription(disposable)
    }

    /**
     * A failed kick only logs the description and never contacts the app server.
     */
    override fun onError(code: Int, content: String?) {
        ToastUtils.showShort("")
        LogUtils.d("" + content)
    }
}
