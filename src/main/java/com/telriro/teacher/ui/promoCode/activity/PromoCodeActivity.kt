/*
 * Shows the signed-in teacher's promo code and lets the user copy it, show it as a popup picture,
 * or ask for a new one. loadData sends the token kept in the MMKV file userLoginInfoFile as a
 * signed form to teacherPromotionCode. The response goes to the presenter through the two
 * consumers. The ExamView callbacks pass a "0000" response to bindPromoCode. That stores promoCode
 * and reloadTip, which the click handlers read later, and fills the rule and validity views. The
 * presenter is attached when the activity is built and detached in onDestroy.
 */
package com.telriro.teacher.ui.promoCode.activity

import android.view.Gravity
import android.view.View
import app.rx.ApiServiceHolder
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.bean.LoadStatus
import com.tencent.mmkv.MMKV
import app.consumer.DispatchingConsumer
import app.consumer.LoadSuccessConsumer
import contract.ExamView
import app.dialog.listeners.ActivityDialogClickListener
import app.exam.ExamPresenter
import kotlinx.android.synthetic.main.activity_promo_code.*
import app.util2.buildSignedForm
import app.util2.reLogin
import app.util2.setViewHeightChecked
import app.util2.setVisible
import app.util2.showConfirmDialog
import net.RequestParams
import app.lesson.LessonPopup
import app.helpers.SchedulerUtil
import app.export.ClickGuard
import utils.ClipboardUtils
import com.blankj.utilcode.util.BarUtils
import utils.StatusBarUtils

class PromoCodeActivity : BaseWhiteStatusActivity(), View.OnClickListener, ExamView {
    /**
     * This is lazy, but init touches it right away, so the presenter is created along with the
     * activity.
     */
    val presenter by lazy { ExamPresenter() }
    /**
     * Stays null until bindPromoCode runs, so the copy and picture taps before a successful load
     * only show the failure toast.
     */
    private var promoCode: String? = null
    private var reloadTip: String? = null

    /**
     * Attaching here, before any lifecycle callback, lets loadData's checkViewAttached pass and
     * makes presenter.view this activity.
     */
    init {
        presenter.attachView(this)
    }

    override fun getLayoutId() = R.layout.activity_promo_code
    override fun initData() {
        StatusBarUtils.setLightStatusBar(false, this)
    }

    override fun loadData() {
        val params = RequestParams(null)
        // decodeString may return null, so the elvis operator always gives a non-null token. An
        // empty token is still sent.
        val token: String = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: ""
        params.put("token", token)
        presenter.checkViewAttached()
        presenter.view?.showLoading("请求中...", LoadStatus.LAYOUT)
        val requestBody = params.buildSignedForm()
        val disposable = ApiServiceHolder.service.teacherPromotionCode(requestBody)
            .compose(SchedulerUtil.ioToMain())
            .subscribe(LoadSuccessConsumer(presenter), DispatchingConsumer(presenter))
        // Registering the disposable with the presenter ties the request to its subscriptions
        // rather than to this activity.
        presenter.addSubscription(disposable)
    }

    override fun initView() {
        // Sizes the v_bg background to the status bar height.
        v_bg.setViewHeightChecked(BarUtils.getStatusBarHeight())
    }

    override fun initListener() {
        super.initListener()
        rtv_code_pic.setOnClickListener(this)
        rtv_copy_code.setOnClickListener(this)
        rtv_refresh_code.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rtv_copy_code -> {
                if (promoCode.isNullOrBlank()) {
                    ToastUtils.showShort("优惠码加载失败!")
                    return
                }
                ClipboardUtils.copyText(promoCode)
                ToastUtils.showShort("优惠码已复制到剪贴板!")
            }
            R.id.rtv_code_pic -> {
                if (promoCode.isNullOrBlank()) {
                    ToastUtils.showShort("优惠码加载失败!")
                    return
                }
                // The popup reads the current text of the rule and validity views, so it shows
                // whatever the last bindPromoCode wrote. The non-null assertion follows the blank
                // check above.
                LessonPopup(
                    this@PromoCodeActivity,
                    tv_rule_title.text.toString(),
                    tv_rule_content.text.toString(),
                    tv_valid_period.text.toString(),
                    promoCode!!
                ).showAtLocation(v, Gravity.CENTER, 0, 0)
            }
            R.id.rtv_refresh_code -> {
                // Ignore taps that follow the previous one within 800 ms
                val currentTimeMillis = System.currentTimeMillis()
                // ClickGuard.lastClickTime is shared static state and is updated on every tap,
                // even an ignored one. With taps at 0, 500 and 1000 ms, only the first opens the
                // dialog, because each later gap is 500 ms.
                val clickEnabled = currentTimeMillis - ClickGuard.lastClickTime >= 800L
                ClickGuard.lastClickTime = currentTimeMillis
                if (clickEnabled) {
                    // The confirmation message is the reloadTip from the last successful load, and
                    // stays null before one.
                    showConfirmDialog(
                        reloadTip,
                        "取消",
                        "确定刷新",
                        ActivityDialogClickListener(this@PromoCodeActivity)
                    )
                }
            }
            else -> {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun onPromoCodeRefreshed(data: RequestParams) {
        // "0000" rebinds the new code and toasts. "0003" sends the user to log in again, and any
        // other code only toasts the server message. The code already on screen stays.
        when (data.code) {
            "0000" -> {
                bindPromoCode(data)
                ToastUtils.showShort("优惠码成功刷新!")
            }
            "0003" -> reLogin()
            else -> ToastUtils.showShort(data.message)
        }
    }

    override fun onPromoCodeResult(data: RequestParams) {
        when (data.code) {
            "0000" -> bindPromoCode(data)
            "0003" -> reLogin()
            else -> {
                // A failed first load also puts the status view into its error state, which a
                // failed refresh does not do.
                ToastUtils.showShort(data.message)
                statusView?.showError()
            }
        }
    }

    private fun bindPromoCode(request: RequestParams) {
        // getString falls back to the given defaults, so absent fields are bound as empty strings.
        promoCode = request.getString("promotionCode", "")
        reloadTip = request.getString("reloadTip", "")
        tv_rule_title.text = request.getString("ruleTitle", "")
        tv_rule_content.text = request.getString("rule", "")
        // A blank code shows the placeholder text and empty background and hides every action. The
        // validity view is made INVISIBLE, so it keeps its space in the layout.
        if (promoCode.isNullOrBlank()) {
            tv_promo_code.text = "暂无优惠码"
            tv_valid_period.visibility = View.INVISIBLE
            rtv_title.setVisible(false)
            rtv_code_pic.setVisible(false)
            rtv_copy_code.setVisible(false)
            rtv_refresh_code.setVisible(false)
            ll_content.setBackgroundResource(R.drawable.bg_promo_code_empty)
        } else {
            tv_promo_code.text = promoCode
            tv_valid_period.text = request.getString("failureTime", "")
            // Each flag defaults to 1, and a button is shown only when its flag equals 0. For
            // example, generateImage 0 shows the picture button, while 1 or a missing field hides
            // it.
            rtv_code_pic.setVisible(request.getString("generateImage", 1) == 0)
            rtv_copy_code.setVisible(request.getString("copyCode", 1) == 0)
            rtv_refresh_code.setVisible(request.getString("reloadCode", 1) == 0)
            rtv_title.text = request.getString("promotionDesc", "")
        }
    }

    companion object {
        private const val DEFAULT_FLAG = 0
    }
}
