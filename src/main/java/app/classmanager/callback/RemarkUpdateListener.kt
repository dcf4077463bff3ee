/*
 * Saves a new remark for a class file when the input dialog is confirmed. It dismisses the dialog
 * and puts the stored user token, the file id and the remark into request params. It then shows a
 * loading state, signs the form and subscribes to the update call through the presenter, which
 * holds the subscription. RemarkUpdateConsumer receives the response together with the file id and
 * remark, and RequestErrorConsumer receives failures.
 */
package app.classmanager.callback

import app.consumer.RequestErrorConsumer
import app.dialog2.InputDialog
import app.helpers.MmkvStringReader
import app.helpers.SchedulerUtil
import app.loader.RemarkUpdateConsumer
import app.rx.ApiServiceHolder
import app.util2.buildSignedForm
import com.telriro.teacher.ui.classManager.activity.BaseClassFileActivity
import json.RequestParams

class RemarkUpdateListener(
    private val activity: BaseClassFileActivity,
    private val fileId: String
) : InputDialog.OnInputConfirmListener {

    override fun onConfirm(dialog: InputDialog?, content: String?) {
        dialog?.dismiss()
        // Null content does not skip the request; it is sent with remark set to an empty string.
        val remark = content ?: ""
        val presenter = activity.presenter
        val params = RequestParams(null)
        MmkvStringReader.putDecodedString(
            "userLoginInfoFile",
            "userToken",
            "",
            "mmkvWithID(USER_LOGIN_FI\u2026codeString(KEY_TOKEN, \"\")",
            params,
            "token"
        )
        params.put("fileId", fileId)
        params.put("remark", remark)
        presenter.checkViewAttached()
        presenter.view?.showLoading("更新中...")
        // The repository is resolved before the request body is built
        presenter.repository
        // The form is signed only after token, fileId and remark are all in params.
        val requestBody = params.buildSignedForm()
        presenter.addSubscription(
            SchedulerUtil.applySchedulers(
                ApiServiceHolder.service.updateClassFileRemark(requestBody),
                "RetrofitManager.service.\u2026chedulerUtils.ioToMain())"
            ).subscribe(
                RemarkUpdateConsumer(presenter, fileId, remark),
                RequestErrorConsumer(presenter),
            )
        )
    }
}
