/*
 * Runs the SMS-code login screen. Tapping get-code checks the phone, then requests a code. On
 * success, showDetail stores the countdown length and its start time in the disk cache and starts
 * a one-second interval that keeps the get-code button disabled. loadData reads those two cache
 * entries back, so a countdown still running continues after the screen is rebuilt. The login
 * button is enabled only for a simple mobile number plus a code of at least 4 characters. The
 * login reply is handled in showData the same way as in the password screen. Progress text goes
 * out as a LoginDialogShowEvent through showError, and setLoadStatus posts the matching event with
 * false.
 */
package com.telriro.teacher.ui.login.fragment

import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.core.app.ActivityCompat
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseFragment
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.event.LoginDialogShowEvent
import com.telriro.teacher.ui.index.activity.MainActivity
import com.telriro.teacher.ui.login.activity.LoginActivity
import com.telriro.teacher.view.customView.RTextView
import com.tencent.mmkv.MMKV
import consumer.PhoneLoginConsumer
import consumer.PhoneLoginErrorConsumer
import consumer.SmsCodeConsumer
import consumer.SmsCodeErrorConsumer
import app.view.ErrorDataView
import disposables.Disposable
import io.reactivex.internal.functions.Functions
import app.export.LoginHelper
import java.util.concurrent.TimeUnit
import json.RequestParams
import app.rx.ApiServiceHolder
import presenters.PhoneLoginPresenter
import reactive.Observable
import app.helpers.SchedulerUtil
import timer.CountDownConsumer
import com.blankj.utilcode.util.CacheDiskStaticUtils
import com.blankj.utilcode.util.RegexUtils
import app.util2.buildSignedForm
import com.blankj.utilcode.util.ActivityUtils
import org.greenrobot.eventbus.EventBus

class PhoneLoginFragment : BaseFragment(), View.OnClickListener, ErrorDataView {
    private var target = -1
    override fun getLayoutId(): Int
        = R.layout.fragment_phone_login
    /**
     * Holds the running countdown subscription. It is disposed before a new countdown starts and
     * in onDestroy.
     */
    private var timerDisposable: Disposable? = null
    val presenter by lazy { PhoneLoginPresenter() }

    /**
     * Attaches the presenter when the fragment is constructed, before any view exists; it is
     * detached in onDestroy.
     */
    init {
        presenter.attachView(this)
    }

    override fun initView() {
        requireView().findViewById<RTextView>(R.id.rtv_get_code).setOnClickListener(this)
        requireView().findViewById<RTextView>(R.id.rtv_login).setOnClickListener(this)
        // Sets the button state from the fields as they stand before the watchers are added.
        refreshLoginState()
        requireView().findViewById<EditText>(R.id.edt_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                refreshLoginState()
            }

            override fun afterTextChanged(editable: Editable) {}
        })
        requireView().findViewById<EditText>(R.id.edt_verification_code).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                refreshLoginState()
            }

            override fun afterTextChanged(editable: Editable) {}
        })
    }

    override fun loadData() {
        if (view?.findViewById<EditText>(R.id.edt_phone) != null) {
            KeyboardUtils.showSoftInput(requireView().findViewById<EditText>(R.id.edt_phone))
            val phoneSave = MMKV.defaultMMKV().getString("LoginPhone", "")
            if (phoneSave != null && phoneSave.isNotEmpty()) {
                requireView().findViewById<EditText>(R.id.edt_phone)?.setText(phoneSave)
                Selection.setSelection(requireView().findViewById<EditText>(R.id.edt_phone).text, requireView().findViewById<EditText>(R.id.edt_phone).text.toString().length)
            }
        }
        val currentTimeMillis = System.currentTimeMillis()
        // With nothing cached the default is the current time, so `time` is 0 and no countdown is
        // restored.
        val storageTimestamp = (CacheDiskStaticUtils.getSerializable("loginSmsCodeTime", currentTimeMillis) as Long)
        val time = currentTimeMillis - storageTimestamp
        // Both cache entries are stored with a lifetime of countDown seconds. For example, with 60
        // stored and a start 25 s ago, time is 25000 and remaining is 60 - 25 = 35, so a 35-tick
        // countdown starts. After 60 s the entries are gone and the check is skipped.
        if (time > 0) {
            // seconds left of the countdown started at storageTimestamp
            val remaining = (CacheDiskStaticUtils.getSerializable("loginSmsCodeCount", 0L) as Long) - time / 1000
            if (remaining > 0) {
                requireView().findViewById<RTextView>(R.id.rtv_get_code).isEnabled = false
                startCountDown(remaining)
            }
        }
    }

    override fun showDetail(data: RequestParams) {
        when (data.getCode()) {
            "0000" -> {
                // The countdown length comes from the reply, or 60 when the reply has none.
                val countDown = data.outPojoWithDef("countDown", 60L)
                ToastUtils.showShort(data.getMessage())
                // The third argument is the cache lifetime in seconds, so both entries expire when
                // the countdown would end.
                CacheDiskStaticUtils.put("loginSmsCodeCount", countDown, countDown.toInt())
                CacheDiskStaticUtils.put("loginSmsCodeTime", System.currentTimeMillis(), countDown.toInt())
                // Starts the countdown in the current screen; loadData uses the cached values only
                // when the screen loads again.
                startCountDown(countDown)
            }
            "0001" -> ToastUtils.showShort(data.getMessage())
            "0004" -> ToastUtils.showShort("短信验证码已发送到您手机!")
        }
    }

    override fun showData(data: RequestParams) {
        if (data.getCode() == "0000") {
            LoginHelper.setLoginType("sms")
            val result = LoginHelper.checkLoginResult(data.outPojoWhole())
            MMKV.defaultMMKV().encode("LoginPhone", requireView().findViewById<EditText>(R.id.edt_phone).text.toString())
            if (result) {
                when (target) {
                    0 -> MainActivity.launch(activity)
                    else ->
                        if (!ActivityUtils.isActivityExistsInStack(MainActivity::class.java)) {
                            MainActivity.launch(activity)
                        }
                }
                if (activity != null) {
                    ActivityCompat.finishAfterTransition(requireActivity())
                }
            }
        } else {
            // Shown in a plain short toast, unlike the centered toast in the password screen.
            ToastUtils.showShort(data.getMessage())
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.rtv_get_code -> {
                val phone = requireView().findViewById<EditText>(R.id.edt_phone).text.toString()
                // A phone that fails the simple mobile check gets a toast and focus, and no
                // request is sent.
                if (!RegexUtils.isMobileSimple(phone)) {
                    ToastUtils.showShort("请填入正确的手机号!")
                    requireView().findViewById<EditText>(R.id.edt_phone).requestFocus()
                    return
                }
                val params = RequestParams(null)
                params.put("phone", phone)
                presenter.checkViewAttached()
                // Progress text goes through showError, which posts a LoginDialogShowEvent with
                // true and this text.
                presenter.view?.showError("正在发送验证码...")
                val requestBody = params.buildSignedForm()
                val disposable = SchedulerUtil.applySchedulers(ApiServiceHolder.service.sendLoginSmsCode(requestBody), "RetrofitManager.service.\u2026chedulerUtils.ioToMain())")
                        .subscribe(SmsCodeConsumer(presenter), SmsCodeErrorConsumer(presenter), Functions.EMPTY_ACTION, Functions.emptyConsumer())
                presenter.addSubscription(disposable)
            }
            R.id.rtv_login -> {
                // As in the password screen, only a LoginActivity host blocks the login when its
                // agreement is unchecked.
                if (activity is LoginActivity && !(activity as LoginActivity).isAgreementChecked()) {
                    return
                }
                val params = RequestParams(null)
                params.put("phone", requireView().findViewById<EditText>(R.id.edt_phone).text.toString())
                // The code is sent under "smsCode" in place of a password.
                params.put("smsCode", requireView().findViewById<EditText>(R.id.edt_verification_code).text.toString())
                presenter.checkViewAttached()
                presenter.view?.showError("登录中...")
                val requestBody = params.buildSignedForm()
                val disposable = SchedulerUtil.applySchedulers(ApiServiceHolder.service.login(requestBody), "RetrofitManager.service.\u2026chedulerUtils.ioToMain())")
                        .subscribe(PhoneLoginConsumer(presenter), PhoneLoginErrorConsumer(presenter), Functions.EMPTY_ACTION, Functions.emptyConsumer())
                presenter.addSubscription(disposable)
                KeyboardUtils.hideSoftInput(requireView().findViewById<EditText>(R.id.edt_phone))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        target = arguments?.getInt("toTarget", -1) ?: -1
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        // The timer is disposed only if it is still running; a finished timer is left as it is.
        timerDisposable?.run {
            if (!isDisposed) {
                timerDisposable?.dispose()
                timerDisposable = null
            }
        }
    }

    override fun showError(text: String) {
        val showEvent = LoginDialogShowEvent(true, text)
        EventBus.getDefault().post(showEvent)
    }

    override fun onStop() {
        KeyboardUtils.hideSoftInput(requireView().findViewById<EditText>(R.id.edt_phone))
        KeyboardUtils.hideSoftInput(requireView().findViewById<EditText>(R.id.edt_verification_code))
        super.onStop()
    }

    override fun setLoadStatus(type: LoadStatus?) {
        super.setLoadStatus(type)
        val showEvent = LoginDialogShowEvent(false, null)
        EventBus.getDefault().post(showEvent)
    }

    /**
     * The argument is used as a count of one-second ticks. take(n) ends the interval after n
     * emissions, so 35 gives 35 ticks.
     */
    fun startCountDown(millisUntilFinished: Long) {
        // Any countdown already running is disposed first, so two intervals never feed the button
        // at once.
        timerDisposable?.run {
            if (!isDisposed) {
                timerDisposable?.dispose()
                timerDisposable = null
            }
        }
        requireView().findViewById<RTextView>(R.id.rtv_get_code).isEnabled = false
        timerDisposable = Observable.interval(1L, TimeUnit.SECONDS)
                .take(millisUntilFinished)
                .compose(SchedulerUtil.ioToMain())
                .subscribe(CountDownConsumer(this, millisUntilFinished), Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    fun refreshLoginState() {
        val rtvLogin = requireView().findViewById<RTextView>(R.id.rtv_login)
        // Same rule as the password screen, except the code only needs 4 characters.
        rtvLogin.isEnabled = RegexUtils.isMobileSimple(requireView().findViewById<EditText>(R.id.edt_phone).text) && requireView().findViewById<EditText>(R.id.edt_verification_code).text.length >= 4
    }
}
