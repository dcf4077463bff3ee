/*
 * Handles confirmation of the group nickname input dialog. It dismisses the dialog, then sends the
 * new nickname as a signed form to the modifyGroupNick endpoint through the activity's presenter,
 * with loading shown while the request runs. ResultConsumer2 is given the same nickname for the
 * success path, and ShareResultConsumer handles errors.
 */
package app.chat.callback2

import app.consumer.ShareResultConsumer
import app.dialog2.InputDialog
import app.helpers.MmkvStringReader
import app.helpers.SchedulerUtil
import app.loader.ResultConsumer2
import app.params.RequestParams
import app.rx.ApiServiceHolder
import app.util2.buildSignedForm
import com.telriro.teacher.ui.txIM.activity.GroupMemberInfoDetailActivity

class NickNameConfirmListener(private val activity: GroupMemberInfoDetailActivity) :
    InputDialog.OnInputConfirmListener {
    override fun onConfirm(dialog: InputDialog?, content: String?) {
        dialog?.dismiss()
        // A null dialog result becomes an empty nickname instead of aborting, so the request is
        // still sent.
        val nickName = content ?: ""
        val presenter = activity.presenter
        val params = RequestParams(null)
        MmkvStringReader.readInto(
            "userLoginInfoFile", "userToken", "",
            "mmkvWithID(USER_LOGIN_FI\u2026codeString(KEY_TOKEN, \"\")", params, "token"
        )
        params.put("groupId", activity.groupId)
        // logId is added only when it is non-empty, so a null or empty logId leaves the key out of
        // the form entirely.
        if (!activity.logId.isNullOrEmpty()) {
            params.put("logId", activity.logId)
        }
        if (!activity.imId.isNullOrEmpty()) {
            params.put("", activity.imId)
        }
        params.put("nickName", nickName)
        presenter.checkViewAttached()
        presenter.view?.showLoading("")
        // Creates the lazily initialised model before the request is sent
        presenter.model
        val requestBody = params.buildSignedForm()
        val disposable = SchedulerUtil.applySchedulers(
            ApiServiceHolder.service.modifyGroupNick(requestBody),
            "RetrofitManager.service.\u2026chedulerUtils.ioToMain())"
        ).subscribe(ResultConsumer2(presenter, nickName), ShareResultConsumer(presenter))
        presenter.addSubscription(disposable)
    }
}
