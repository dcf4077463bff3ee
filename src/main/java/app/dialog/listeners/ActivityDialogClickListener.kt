/*
 * Acts as the positive-button handler for three unrelated dialogs and picks its action by which of
 * its three fields a constructor filled. Each constructor sets exactly one lateinit field, and
 * onClick tests them in declaration order with isInitialized, so one branch runs for a given
 * instance. The promo code branch builds a token-only request and signs it. It then runs the
 * refresh call through the ioToMain composition and passes the result to success and error
 * consumers bound to the activity's presenter.
 */
package app.dialog.listeners

import accountpresenter.PromoCodeRefreshErrorConsumer
import accountpresenter.PromoCodeRefreshSuccessConsumer
import android.content.DialogInterface
import android.widget.Toast
import app.rx.ApiServiceHolder
import app.util2.buildSignedForm
import com.blankj.utilcode.util.PermissionUtils
import com.lzy.imagepicker.ui.ImageGridActivity
import com.telriro.teacher.ui.promoCode.activity.PromoCodeActivity
import com.tencent.mmkv.MMKV
import request.RequestParams
import app.helpers.SchedulerUtil

class ActivityDialogClickListener: DialogInterface.OnClickListener {

    private lateinit var mPromoCodeActivity: PromoCodeActivity
    private lateinit var mImageGridActivity: ImageGridActivity
    private lateinit var mNameCenterListener: PermissionUtils.OnRationaleListener.ShouldRequest

    constructor(activity: PermissionUtils.OnRationaleListener.ShouldRequest) {
        this.mNameCenterListener = activity
    }

    constructor(activity: ImageGridActivity) {
        this.mImageGridActivity = activity
    }

    constructor(activity: PromoCodeActivity) {
        this.mPromoCodeActivity = activity
    }

    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (::mNameCenterListener.isInitialized) {
            // Each branch dismisses the dialog first; the !! makes a null dialog throw before any
            // action runs. The `which` button index is ignored, so any button wired to this
            // listener triggers the same branch.
            dialog!!.dismiss()
            // The stored object must also be an PermissionUtils.b_2.a, or this cast throws.
            mNameCenterListener.again(true)
        }else if (::mImageGridActivity.isInitialized) {
            dialog!!.dismiss()
            // The toast tells the user that local images cannot be picked because the permission
            // is denied. It uses the application context rather than the activity.
            Toast.makeText(mImageGridActivity.applicationContext, "权限被禁止，无法选择本地图片", Toast.LENGTH_SHORT).show()
        }else if (::mPromoCodeActivity.isInitialized) {
            dialog!!.dismiss()
            val presenter = mPromoCodeActivity.presenter
            val params = RequestParams(null).apply {
                // When no login value is stored, the token falls back to an empty string, and the
                // request is still sent with that empty token.
                val token: String = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: ""
                put("token", token)
            }
            presenter.checkViewAttached()
            presenter.view?.showLoading("刷新中...")
            // Creates the lazily initialized model before the request
            presenter.model
            val requestBody = params.buildSignedForm()
            val observable = ApiServiceHolder.service.refreshPromotionCode(requestBody).compose(SchedulerUtil.ioToMain())
            val disposable = observable.subscribe(PromoCodeRefreshSuccessConsumer(presenter), PromoCodeRefreshErrorConsumer(presenter))
            // The disposable is registered with the presenter, so this subscription is tracked
            // with the presenter's other requests.
            presenter.addSubscription(disposable)
        }
    }
}
