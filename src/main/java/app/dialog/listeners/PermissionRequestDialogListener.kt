/*
 * Confirms one of three actions, depending on which constructor built the instance: creating a
 * sub-organization from the add-agency form, saving a nickname, or asking again for the camera
 * permission. The agency path gathers four form fields plus the stored token, shows loading, signs
 * the request and subscribes consumers that report back to the presenter. The nickname path leaves
 * the network work to the presenter and chooses save or update from the stored user role. The
 * camera path only re-issues the system permission request, and the grant result goes to the image
 * grid activity.
 */
package app.dialog.listeners

import accountpresenter.AddAgencyErrorConsumer
import accountpresenter.AddAgencySuccessConsumer
import android.Manifest
import android.content.DialogInterface
import android.widget.EditText
import androidx.core.app.ActivityCompat
import app.rx.ApiServiceHolder
import app.util2.buildSignedForm
import com.lzy.imagepicker.ui.ImageGridActivity
import com.telriro.teacher.R
import com.telriro.teacher.ui.account.activity.AddAgencyActivity
import com.telriro.teacher.ui.user.activity.UserNickNameSettingActivity
import com.tencent.mmkv.MMKV
import request.RequestParams
import app.helpers.SchedulerUtil

class PermissionRequestDialogListener: DialogInterface.OnClickListener {

    private lateinit var mAgencyActivity: AddAgencyActivity
    private lateinit var mUserNickNameSettingActivity: UserNickNameSettingActivity
    private lateinit var mImageGridActivity: ImageGridActivity

    constructor(mAgencyActivity: AddAgencyActivity) : super() {
        this.mAgencyActivity = mAgencyActivity
    }

    constructor(mUserNickNameSettingActivity: UserNickNameSettingActivity) : super() {
        this.mUserNickNameSettingActivity = mUserNickNameSettingActivity
    }

    constructor(mImageGridActivity: ImageGridActivity) : super() {
        this.mImageGridActivity = mImageGridActivity
    }

    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (::mAgencyActivity.isInitialized) {
            // The dialog is dismissed before the request is built, so the presenter's loading
            // indicator is shown without the dialog still on screen.
            dialog!!.dismiss()
            // 创建经销商
            val presenter = mAgencyActivity.presenter
            val params = RequestParams(null).apply {
                val token: String = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: ""
                put("token", token)
                // Only the phone is trimmed; the nickname, organization name and contact name keep
                // any surrounding spaces. Each cast fails if its id does not resolve to an
                // EditText.
                put("phone", (mAgencyActivity.findCachedView(R.id.edt_phone) as EditText).text.toString().trim())
                put("nickName", (mAgencyActivity.findCachedView(R.id.edt_nick_name) as EditText).text.toString())
                put("orzName", (mAgencyActivity.findCachedView(R.id.edt_orz_name) as EditText).text.toString())
                put("linkman", (mAgencyActivity.findCachedView(R.id.edt_link_name) as EditText).text.toString())
            }
            presenter.checkViewAttached()
            presenter.view?.showLoading("请求中...")
            // Creates the lazily initialized model before the request
            presenter.model
            val requestBody = params.buildSignedForm()
            val observable = ApiServiceHolder.service.addSubOrz(requestBody).compose(SchedulerUtil.ioToMain())
            val disposable = observable.subscribe(AddAgencySuccessConsumer(presenter), AddAgencyErrorConsumer(presenter))
            // Like the other request branches, the disposable is handed to the presenter, so the
            // call is tracked there.
            presenter.addSubscription(disposable)
        } else if (::mUserNickNameSettingActivity.isInitialized) {
            dialog!!.dismiss()
            val params = RequestParams(null).apply {
                // The nickname is trimmed, so input made only of spaces is sent as an empty
                // string.
                put("nickName", (mUserNickNameSettingActivity.findCachedView(R.id.edt_nickName_input) as EditText).text.toString().trim())
                val token: String = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: ""
                put("token", token)
            }
            // Organization accounts use a separate update request
            if (MMKV.mmkvWithID("userLoginInfoFile")?.decodeString("userRule", "") == "orz") {
                mUserNickNameSettingActivity.presenter.save(params)
            } else {
                mUserNickNameSettingActivity.presenter.update(params)
            }
        } else if (::mImageGridActivity.isInitialized) {
            dialog!!.dismiss()
            // Request code 2 marks this as the camera request when the result reaches the
            // activity's onRequestPermissionsResult.
            ActivityCompat.requestPermissions(mImageGridActivity, arrayOf(Manifest.permission.CAMERA), 2)
        }
    }
}
