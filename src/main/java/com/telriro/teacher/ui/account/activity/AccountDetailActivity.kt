/*
 * Shows the logged-in user's account totals, earnings rule text and Alipay binding state, and runs
 * the Alipay authorization and binding flow. Each request reads the token from the
 * "userLoginInfoFile" MMKV store, builds a signed form and subscribes through the presenter, whose
 * subscriptions are tracked with addSubscription. The CourseView callbacks then branch on the
 * response code: "0000" updates views, "0003" calls reLogin, and any other code shows the server
 * message. For Alipay, a confirmed tap fetches an auth string, onAuthInfoFetched runs
 * AlipayAuthTask on the IO pool with authHandler, and on success the handler posts the bind
 * request. orzName and logoPath are filled by onAccountInfoLoaded and read by the agency-row
 * click.
 */
package com.telriro.teacher.ui.account.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IdRes
import app.rx.ApiServiceHolder
import app.export.AlipayAuthTask
import app.export.AuthContext
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.base.bean.AuthResult
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.view.customView.RTextView
import com.telriro.teacher.view.dialog.ShowOrzInfoDialog
import com.tencent.mmkv.MMKV
import app.helpers.SchedulerUtil
import java.util.Locale
import com.blankj.utilcode.util.BarUtils
import n1.StatusBarUtils
import t8.RequestParams
import app.util2.buildSignedForm
import app.util2.reLogin
import app.util2.setViewHeightChecked
import app.dialog6.showDoubleToast
import app.dialog6.showSingleToast
import x4.CourseView
import app.consumer.AccountConsumer
import app.consumer.AccountErrorConsumer
import app.consumer.AuthStrConsumer
import app.consumer.AuthStrErrorConsumer
import app.consumer.CourseListPresenter

class AccountDetailActivity : BaseWhiteStatusActivity(),
    CourseView,View.OnClickListener {

    /**
     * Stays null until a "0000" account response arrives, so an early agency tap shows the "no
     * organization" dialog.
     */
    private var orzName:String ?= null
    private var logoPath:String ?= null

    /**
     * Holds views already found by id; a failed lookup is not stored, so later calls look it up
     * again.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Bound to the main looper, so its toasts and loading calls run on the UI thread even though
     * the auth task runs on an IO thread; it reaches the task inside AuthContext.
     */
    private val authHandler =
        @SuppressLint("HandlerLeak")
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    // Only what == 1 is handled. msg.obj is cast unchecked, so an obj that is not
                    // a Map throws ClassCastException here.
                    1 -> {
                        @Suppress("UNCHECKED_CAST")
                        val resultObj = AuthResult(msg.obj as Map<String, String>, true)
                        val resultStatus: String? = resultObj.getResultStatus()
                        LogUtils.d("resultStatus:$resultStatus")
                        // 判断resultStatus 为“9000”且result_code
                        // 为“200”则代表授权成功
                        if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(
                                resultObj.getResultCode(),
                                "200"
                            )
                        ) {
                            ToastUtils.showShort("授权成功")
                            val authCode = resultObj.authCode
                            // A null authCode after a successful status sends no request and only
                            // shows a failure toast.
                            if (authCode != null) {
                                // 使用授权码绑定支付宝账号
                                val presenter = getPresenter()
                                val params = RequestParams(null)
                                // Falls back to an empty token when the key is missing or
                                // decodeString returns null; the request is still sent.
                                val token: String =
                                    MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: ""
                                params.put("token", token)
                                params.put("authCode", authCode)
                                presenter.checkViewAttached()
                                presenter.view?.showLoading("正在绑定账号...")
                                val body = params.buildSignedForm()
                                // Uses the same consumer pair as loadData, but with 1 instead of 0
                                // as the second argument.
                                val disposable = SchedulerUtil.applySchedulers(
                                    ApiServiceHolder.service.bindAlipayAccount(body),
                                    "RetrofitManager.service.…chedulerUtils.ioToMain())"
                                ).subscribe(
                                    AccountConsumer(presenter, 1),
                                    AccountErrorConsumer(presenter, 1),
                                )
                                presenter.addSubscription(disposable)
                            } else {
                                ToastUtils.showShort("信息获取失败!")
                            }
                        } else {
                            // 判断resultStatus 为非“9000”则代表可能失败
                            if (TextUtils.isEmpty(resultObj.authCode))
                                ToastUtils.showShort("授权取消")
                            else
                            {
                                // 返回了authCode但状态不为成功时，视为授权失败
                                val text = String.format("授权失败_authCode:%s", resultObj.authCode)
                                ToastUtils.showShort(text)
                            }
                        }
                    }

                    else -> {}
                }
            }
        }

    /**
     * Created on first access, which happens in init, so the presenter exists from construction
     * on.
     */
    private val presenterLazy = lazy { CourseListPresenter() }

    init {
        // Attaches the view in the constructor, before any lifecycle callback; onDestroy detaches
        // it.
        getPresenter().attachView(this)
    }

    fun getPresenter(): CourseListPresenter {
        return presenterLazy.value
    }

    override fun initData() {
        StatusBarUtils.setLightStatusBar(false, this)
    }

    override fun initView() {
        // Sizes v_bg to the status bar height; the !! throws if the layout has no view with that
        // id.
        findViewCached(R.id.v_bg)!!.setViewHeightChecked(BarUtils.getStatusBarHeight())
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_account_detail
    }


    override fun onAccountInfoLoaded(data: RequestParams) {
        // "0003" triggers reLogin and shows the error state, while codes other than "0000" and
        // "0003" toast data.message and also show the error state.
        when (data.code) {
            "0000" -> {
                orzName = data.get("orzName","")
                logoPath = data.get("logoPath","")
                (findViewCached(R.id.tv_total_amount) as TextView).text =
                    String.format(
                        Locale.CHINESE,
                        "%.2f",
                        data.get(
                            "account",
                            0f
                        )
                    )
                //可利用金额
                (findViewCached(R.id.rtv_withdrawal_amount) as RTextView).text =
                    String.format(
                        Locale.CHINESE,
                        "可提现金额（元）：¥%.2f",
                        data.get(
                            "usableAccount",
                            0f
                        )
                    )

                //规则介绍
                (findViewCached(R.id.tv_rule_title) as TextView).text =
                    data.get(
                        "teacherEarningsRuleTitle"
                        ,"说明")
                (findViewCached(R.id.tv_rule) as TextView).text =
                    data.get(
                        "teacherEarningsRule"
                        ,"")
                //支付宝账号，未设置时为：未授权绑定
                val alipayAccount: String = data.get("alipayAccount", "")
                // An empty account shows the placeholder "未授权绑定" in gradient_end color instead of
                // the account in text_black.
                if (alipayAccount.isNotEmpty()) {
                    (findViewCached(R.id.tv_ali_account) as TextView).text = alipayAccount
                    (findViewCached(R.id.tv_ali_account) as TextView).setTextColor(
                        MyApplication.getAppContext().resources.getColor(R.color.text_black)
                    )
                } else {
                    (findViewCached(R.id.tv_ali_account) as TextView).text = "未授权绑定"
                    (findViewCached(R.id.tv_ali_account) as TextView).setTextColor(
                        MyApplication.getAppContext().resources.getColor(R.color.gradient_end)
                    )
                }
            }

            "0003" -> {
                reLogin()
                statusView?.showError()
            }
            else -> {
                ToastUtils.showShort(data.message)
                statusView?.showError()
            }
        }
    }

    override fun onAuthInfoFetched(data: RequestParams) {
        when(data.code){
            "0000" -> {
                val authStr: String = data.get("authStr","")
                // Returns before creating the task, so no auth is attempted with an empty string.
                if (authStr.isEmpty()) {
                    ToastUtils.showShort("授权信息拉取失败!")
                    return
                }
                val authRunnable =
                    AlipayAuthTask(AuthContext(this,authHandler),authStr)
                // 在IO线程池中执行授权任务，同一任务只能执行一次
                ThreadUtils.executeByIo(authRunnable)
            }
            "0003" -> reLogin()
            else ->{
                ToastUtils.showShort(data.message)
            }
        }
    }

    override fun onAlipayBound(data: RequestParams) {
        when(data.code){
            "0000" -> {
                ToastUtils.showShort("支付宝账号设置成功!")
                //支付宝账号，未设置时为：未授权绑定
                val alipayAccount: String = data.get("alipayAccount", "")
                // Repeats the label logic from onAccountInfoLoaded, so both places must be changed
                // together.
                if (alipayAccount.isNotEmpty()) {
                    (findViewCached(R.id.tv_ali_account) as TextView).text = alipayAccount
                    (findViewCached(R.id.tv_ali_account) as TextView).setTextColor(
                        MyApplication.getAppContext().resources.getColor(R.color.text_black)
                    )
                } else {
                    (findViewCached(R.id.tv_ali_account) as TextView).text = "未授权绑定"
                    (findViewCached(R.id.tv_ali_account) as TextView).setTextColor(
                        MyApplication.getAppContext().resources.getColor(R.color.gradient_end)
                    )
                }
            }
            "0003" -> reLogin()
            else -> ToastUtils.showShort(data.message)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        getPresenter().detachView()
        // Drops messages still queued on authHandler, so results queued before teardown are not
        // handled after the activity is destroyed.
        authHandler.removeCallbacksAndMessages(null)
    }

    override fun initListener() {
        super.initListener()
        (findViewCached(R.id.ll_agency) as LinearLayout).setOnClickListener(this)
        (findViewCached(R.id.ll_income_detail) as LinearLayout).setOnClickListener(this)
        (findViewCached(R.id.ll_withdrawal) as LinearLayout).setOnClickListener(this)
        (findViewCached(R.id.ll_ali_account) as LinearLayout).setOnClickListener(this)

    }

    override fun onClick(view : View?){
        when(view?.id)
        {
            R.id.ll_agency ->{
                // Without an organization, the info dialog is never built, and an empty logoPath
                // is never checked.
                if (orzName.isNullOrEmpty()){
                    supportFragmentManager.showSingleToast(
                        "noOrzToast",
                        null,
                        "您当前没有所属机构",
                        "关闭",
                        true,
                        null
                    )
                    return
                }

                // Removes an earlier dialog under the same tag before showing a new one, so
                // repeated taps do not stack dialogs.
                val infoDialog = supportFragmentManager.findFragmentByTag("OrzInfoToast")
                if (infoDialog is ShowOrzInfoDialog){
                    supportFragmentManager.beginTransaction().remove(infoDialog).commit()
                }
                val dialog = ShowOrzInfoDialog()
                val bundle = Bundle()
                bundle.putString("orzName",orzName)
                bundle.putString("logoPath",logoPath)
                dialog.arguments = bundle
                dialog.show(supportFragmentManager,"OrzInfoToast")
            }
            R.id.ll_income_detail ->{
                startActivity(Intent(this, OrderIncomeDetailActivity::class.java))
            }
            R.id.ll_withdrawal ->{
                startActivity(Intent(this, WithdrawalDetailActivity::class.java))
            }
            R.id.ll_ali_account ->{
                // The trailing block sends the auth-string request; the dialog, not this activity,
                // decides when it runs.
                supportFragmentManager.showDoubleToast(
                    "getAlipayAuthStr",
                    "是否拉起支付宝授权进行绑定账号？",
                    "取消",
                    "确定",
                    true
                ) {
                    // 拉取支付宝授权信息
                    val presenter = getPresenter()
                    val params = RequestParams(null)
                    val token: String =
                        MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: ""
                    params.put("token", token)
                    presenter.checkViewAttached()
                    presenter.view?.showLoading("授权中...")
                    val body = params.buildSignedForm()
                    val disposable = SchedulerUtil.applySchedulers(
                        ApiServiceHolder.service.getAlipayAuthStr(body),
                        "RetrofitManager.service.…chedulerUtils.ioToMain())"
                    ).subscribe(
                        AuthStrConsumer(presenter),
                        AuthStrErrorConsumer(presenter),
                    )
                    presenter.addSubscription(disposable)
                }
            }
        }
    }

    /**
     * Requests account info with a layout-level loading state; results go through AccountConsumer
     * with 0 as its second argument.
     */
    override fun loadData() {
        val presenter = getPresenter()
        val params = RequestParams(null)
        val token: String = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: ""
        params.put("token", token)
        presenter.checkViewAttached()
        presenter.view?.showLoading("请求中...", LoadStatus.LAYOUT)
        val body = params.buildSignedForm()
        val disposable = SchedulerUtil.applySchedulers(
            ApiServiceHolder.service.getAccountInfo(body),
            "RetrofitManager.service.…chedulerUtils.ioToMain())"
        ).subscribe(
            AccountConsumer(presenter, 0),
            AccountErrorConsumer(presenter, 0),
        )
        presenter.addSubscription(disposable)
    }

    override fun onStatusChanged(data: RequestParams, type: LoadStatus) {

    }

    override fun onDataEmpty(data: RequestParams) {

    }

    /**
     * 查找view,并缓存findViewById的结果
     */
    fun findViewCached(@IdRes id: Int): View? {
        // The return null inside getOrPut returns from findViewCached itself, so getOrPut never
        // stores anything for a missing id.
        return viewCache.getOrPut(id){findViewById<View>(id) ?:return null}
    }

}
