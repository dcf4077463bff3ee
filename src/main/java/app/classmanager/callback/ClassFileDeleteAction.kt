/*
 * Deletes one class file on the server when invoked. It puts the stored user token and the file id
 * into request params, shows a loading state on the presenter's view and signs the form. It then
 * subscribes to the delete call through the presenter, which holds the subscription.
 * ClassFileDeleteConsumer receives the response for that fileId and DispatchingConsumer receives
 * errors.
 */
package app.classmanager.callback

import app.consumer.DispatchingConsumer
import app.helpers.MmkvStringReader
import app.helpers.SchedulerUtil
import app.loader.ClassFileDeleteConsumer
import app.rx.ApiServiceHolder
import app.util2.buildSignedForm
import com.telriro.teacher.ui.classManager.activity.BaseClassFileActivity
import json.RequestParams

class ClassFileDeleteAction(
    private val activity: BaseClassFileActivity,
    private val fileId: String
) : () -> Unit {

    override fun invoke() {
        val presenter = activity.presenter
        val params = RequestParams(null)
        // Fills the "token" field of params from the user login store before the file id is added.
        MmkvStringReader.putDecodedString(
            "userLoginInfoFile",
            "userToken",
            "",
            "mmkvWithID(USER_LOGIN_FI\u2026codeString(KEY_TOKEN, \"\")",
            params,
            "token"
        )
        params.put("fileId", fileId)
        presenter.checkViewAttached()
        // The safe call skips the loading message when no view is attached.
        presenter.view?.showLoading("删除中...")
        // The repository is resolved before the request body is built
        presenter.repository
        // Signing happens after every field is in params, so the body carries both token and
        // fileId.
        val requestBody = params.buildSignedForm()
        presenter.addSubscription(
            SchedulerUtil.applySchedulers(
                ApiServiceHolder.service.deleteClassFile(requestBody),
                "RetrofitManager.service.\u2026chedulerUtils.ioToMain())"
            ).subscribe(
                ClassFileDeleteConsumer(presenter, fileId),
                DispatchingConsumer(presenter),
            )
        )
    }
}
