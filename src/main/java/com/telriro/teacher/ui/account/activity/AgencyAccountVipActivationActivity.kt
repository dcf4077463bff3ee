/*
 * Runs an agency account's VIP slot activation screen: it loads the account's slot count and rule
 * text, searches for a member by phone, and then activates VIP for that member. Every request
 * follows the same pattern: put the stored token into RequestParams, show loading through the
 * presenter, send the signed form, and register the disposable with the presenter. The search
 * button starts a search, the result opens a member popup, and a type-0 ActivateVipEvent received
 * by handleEvent sends the activation. Result codes "0000" and "0003" pick the success and reLogin
 * branches.
 */
package com.telriro.teacher.ui.account.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import app.callback.ActivityRoute
import app.callback.SimpleTextWatcher
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.event.ActivateVipEvent
import com.telriro.teacher.view.customView.RTextView
import com.telriro.teacher.view.dialog.SingleShowToastDialog
import com.tencent.mmkv.MMKV
import contract.ActivationVipRecordView
import app.dialog.VipActivationPopup
import app.rx.ApiServiceHolder
import app.helpers.SchedulerUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import presenter.AccountInfoErrorConsumer
import presenter.AccountInfoSuccessConsumer
import presenter.ActivateVipErrorConsumer
import presenter.ActivateVipSuccessConsumer
import app.consumer.LoadPresenter2
import presenter.SearchMemberErrorConsumer
import presenter.SearchMemberSuccessConsumer
import request.RequestParams
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.BarUtils
import tools.StatusBarUtils
import app.util2.getMapList
import app.util2.getValueOrDefault
import app.util2.reLogin
import app.util2.setViewHeightChecked
import app.util2.buildSignedForm

/**
 * 代理账户 - VIP 名额激活相关操作
 */
@ActivityRoute
class AgencyAccountVipActivationActivity : BaseWhiteStatusActivity(),View.OnClickListener,
    ActivationVipRecordView {

    /**
     * Slot count read from the server and then lowered locally after each successful activation,
     * so the screen needs no reload.
     */
    private var availableCount = 0

    /**
     * The presenter is created on first access and the same instance is returned afterwards.
     */
    private val presenterLazy by lazy { LoadPresenter2() }

    /**
     * Kotlin runs property initializers and init blocks in source order, so presenterLazy must
     * stay declared above this block or its delegate is still null here.
     */
    init {
        getPresenter().attachView(this)
    }

    override fun getLayoutId(): Int = R.layout.activity_agency_account_vip_activation

    override fun initData() {
        StatusBarUtils.setLightStatusBar(false, this)
    }

    override fun initView() {
        findViewById<View>(R.id.v_bg).setViewHeightChecked(BarUtils.getStatusBarHeight())
    }

    override fun initListener() {
        super.initListener()
        findViewById<RTextView>(R.id.rtv_activation_record).setOnClickListener(this)
        findViewById<RTextView>(R.id.rtv_recharge_record).setOnClickListener(this)
        findViewById<RTextView>(R.id.rtv_activation).setOnClickListener(this)
        // The button starts disabled and is enabled only by the phone watcher below.
        findViewById<RTextView>(R.id.rtv_activation).isEnabled = false
        findViewById<EditText>(R.id.edt_phone).addTextChangedListener(object :SimpleTextWatcher(){
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The button is re-checked on every edit. For example, a complete valid mobile
                // number enables it, and deleting one digit disables it again.
                findViewById<RTextView>(R.id.rtv_activation).isEnabled = RegexUtils.isMobileSimple(findViewById<EditText>(R.id.edt_phone).text.toString())
            }
        })
    }

    override fun loadData() {
        val presenter = getPresenter()
        val params = RequestParams(null)
        // A missing token decodes to "" and is still sent.
        val token = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "")
        params.put("token", token)
        presenter.checkViewAttached()
        presenter.view?.showLoading("请求中...", LoadStatus.LAYOUT)
        val disposable = ApiServiceHolder.service.activateVipIndex(params.buildSignedForm())
            .compose(SchedulerUtil.ioToMain())
            .subscribe(AccountInfoSuccessConsumer(presenter), AccountInfoErrorConsumer(presenter))
        // The subscription is handed to the presenter, whose view is detached in onDestroy.
        presenter.addSubscription(disposable)
    }

    /**
     * This load-status callback is a no-op, and so is onError below.
     */
    override fun onLoadStatus(data: RequestParams, type: LoadStatus) {

    }

    override fun onError(data: RequestParams) {
    }

    override fun onAccountInfoLoaded(data: RequestParams) {
        if (data.getCode() == "0000"){

            // A missing availablePlaces falls back to 0 before toInt, so the label shows "0".
            availableCount = data.outPojoWithDef("availablePlaces",0).toInt()
            findViewById<TextView>(R.id.tv_account_count).text = "$availableCount"

            // A missing rule title falls back to the default heading, while a missing rule falls
            // back to an empty body.
            findViewById<TextView>(R.id.tv_rule_title).text = data.outPojoWithDef("ruleTitle","规则说明")
            findViewById<TextView>(R.id.tv_rule).text = data.outPojoWithDef("rule","")
        }
        else if (data.getCode() == "0003"){
            // Code "0003" sends the user to log in again and leaves the status view in its error
            // state.
            this.reLogin()
            statusView?.showError()
        }
        else{
            ToastUtils.showShort(data.getMessage())
            statusView?.showError()
        }
    }

    override fun onMemberSearchResult(data: RequestParams) {
        if (data.getCode() == "0000"){
            // The member maps are shown in a popup anchored to the phone field, and the activation
            // itself begins only when a type-0 ActivateVipEvent arrives.
            val memberList = data.getMapList()

            VipActivationPopup(this,memberList,supportFragmentManager).showAtBottom(
                findViewById<EditText>(R.id.edt_phone)
            )
        }
        else if (data.getCode() == "0003"){
            this.reLogin()
        }
        else {
            // Search failures reuse the "CheckMemberResult" tag, so a repeated failure replaces
            // the earlier dialog.
            this.showToastDialog(supportFragmentManager, "CheckMemberResult", data.getMessage())
        }
    }

    override fun onActivateResult(data: RequestParams) {
        when(data.getCode()){
            "0000" -> {
                // The success dialog cannot be dismissed by cancelling, and its confirm posts
                // ActivateVipEvent(1), which this screen's handleEvent ignores because it acts
                // only on type 0.
                this.showToastDialog(supportFragmentManager, "ActivateVipResult", data.getMessage(), "确定", confirmAction = {
                    ActivateVipEvent(1).sendEvent()
                }, cancelable = false)
                // This keeps the count from going negative: 3 becomes 2, but 0 stays 0.
                if (availableCount != 0){
                    availableCount -= 1
                    findViewById<TextView>(R.id.tv_account_count).text = "$availableCount"
                }
                // Clearing the field fires the watcher, and because "" is not a mobile number the
                // button is disabled again.
                findViewById<EditText>(R.id.edt_phone).setText("")
            }

            "0003" -> {
                this.reLogin()
            }

            else -> {
                // A failed activation shows the same non-cancelable dialog with the same confirm
                // event, and the count and phone field are left unchanged.
                this.showToastDialog(supportFragmentManager, "ActivateVipResult", data.getMessage(), "确定", confirmAction = {
                    ActivateVipEvent(1).sendEvent()
                }, cancelable = false)
            }
        }
    }

    /**
     * 以 tag 显示提示弹窗，已存在同 tag 的弹窗时先移除
     */
    private fun showToastDialog(
        fragmentManager: FragmentManager?,
        tag: String,
        content: String?,
        confirmText: String? = "我知道了",
        confirmAction: (() -> Unit)? = null,
        cancelable: Boolean = true
    ) {
        // With a null fragment manager no dialog is shown at all.
        if (fragmentManager != null) {
            val fragment = fragmentManager.findFragmentByTag(tag)
            if (fragment is SingleShowToastDialog) {
                // An earlier SingleShowToastDialog under the same tag is removed before the new
                // one is shown under that tag.
                fragmentManager.beginTransaction().remove(fragment).commit()
            }
            val dialog = SingleShowToastDialog.createInstance(cancelable, null, content, confirmText)
            dialog.okCallback = confirmAction
            dialog.show(fragmentManager, tag)
        }
    }

    /**
     * EventBus delivers the event on the main thread, so the presenter and views can be used
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: ActivateVipEvent?) {
        // A null event or any type other than 0 is ignored.
        if (event?.type == 0){
            // 激活
            val presenter = getPresenter()
            val params = RequestParams(null)
            val token = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "")
            params.put("token", token)
            // A null dataMap or a missing key both send "" for remark and for memberId.
            params.put("remark", event.dataMap?.getValueOrDefault("remark","") ?: "")
            params.put("memberId", event.dataMap?.getValueOrDefault("memberId","") ?: "")
            presenter.checkViewAttached()
            presenter.view?.showLoading("激活中...")
            val disposable = ApiServiceHolder.service.activateVip(params.buildSignedForm())
                .compose(SchedulerUtil.ioToMain())
                .subscribe(ActivateVipSuccessConsumer(presenter), ActivateVipErrorConsumer(presenter))
            presenter.addSubscription(disposable)
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.rtv_activation -> {
                // 搜索
                KeyboardUtils.hideSoftInput(findViewById<EditText>(R.id.edt_phone))
                val presenter = getPresenter()
                val params = RequestParams(null)
                // The phone is sent exactly as typed, and the button can only be pressed while the
                // text matches the simple mobile pattern.
                params.put("phone", findViewById<EditText>(R.id.edt_phone).text.toString())
                val token = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "")
                params.put("token", token)
                presenter.checkViewAttached()
                presenter.view?.showLoading("搜索中...")
                val disposable = ApiServiceHolder.service.checkMemberByPhone(params.buildSignedForm())
                    .compose(SchedulerUtil.ioToMain())
                    .subscribe(SearchMemberSuccessConsumer(presenter), SearchMemberErrorConsumer(presenter))
                presenter.addSubscription(disposable)
            }

            R.id.rtv_activation_record -> {
                // 激活记录
                startActivity(Intent(this, ActivationVipRecordActivity::class.java))
            }

            R.id.rtv_recharge_record -> {
                // 名额购买记录
                startActivity(Intent(this, AgencyVipRechargeRecordActivity::class.java))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view is detached after the base teardown, which ends the attachment made in the init
        // block.
        getPresenter().detachView()
    }

    fun getPresenter(): LoadPresenter2 {
        return presenterLazy
    }
}
