/*
 * Saves a remark for one photo after the input dialog is confirmed. It stores the text on the
 * activity, builds request parameters with the login token, the photo id and the remark, signs
 * them into a form, and sends them through the presenter's API service. The presenter's view shows
 * a loading state, and the returned subscription is registered with the presenter.
 */
package app.classmanager.callback

import app.consumer.DispatchingConsumer
import app.consumer.LoadSuccessConsumer
import app.dialog2.InputDialog
import app.helpers.MmkvStringReader
import app.helpers.SchedulerUtil
import app.request.RequestParams
import app.rx.ApiServiceHolder
import app.util2.buildSignedForm
import com.telriro.teacher.ui.classManager.activity.ClassPhotosMainActivity
import com.telriro.teacher.ui.classManager.activity.getPresenter

internal class PhotoRemarkSubmitListener(
    private val activity: ClassPhotosMainActivity,
    private val photoId: String
) : InputDialog.OnInputConfirmListener {
    override fun onConfirm(dialog: InputDialog?, text: String?) {
        dialog?.dismiss()
        activity.remark = text
        val presenter = activity.getPresenter()
        // The token is read from MMKV storage under the given file and key, with "" as default,
        // and written into params under "token".
        val params = RequestParams(null)
        // 读取登录 token 并放入请求参数
        MmkvStringReader.putInto(
            "userLoginInfoFile", "userToken", "",
            "mmkvWithID(USER_LOGIN_FI\u2026codeString(KEY_TOKEN, \"\")", params, "token"
        )
        params.put("photoId", photoId)
        // A null remark is passed on as it is.
        params.put("remark", text)
        // Runs before the view is used for the loading message.
        presenter.checkViewAttached()
        presenter.view?.showLoading("加载中...")
        // Signing happens only after all parameters are added, so any later put would not be
        // covered.
        val requestBody = params.buildSignedForm()
        val disposable = SchedulerUtil.applySchedulers(
            ApiServiceHolder.service.updatePhotoRemark(requestBody),
            "RetrofitManager.service.\u2026chedulerUtils.ioToMain())"
        ).subscribe(DispatchingConsumer(presenter), LoadSuccessConsumer(presenter))
        // Registering the disposable lets the presenter track this request with its other
        // subscriptions.
        presenter.addSubscription(disposable)
    }
}
