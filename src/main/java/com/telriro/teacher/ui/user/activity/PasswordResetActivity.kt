/*
 * Drives a forgotten-password screen: the user enters a phone number, asks for an SMS code, then
 * submits the code, the phone number and a new password. sendVerificationCode and resetPassword
 * each build a signed form and subscribe through the shared ServicePresenter, and onStart and
 * onLoadMore react to the response codes. A successful code request caches its countdown length
 * and start time on disk. loadData reads them back and resumes the remaining countdown if the
 * screen reopens before that cache expires. The three text watchers keep the submit button enabled
 * only while every field passes its check.
 */
package com.telriro.teacher.ui.user.activity

import android.view.View
import app.callback.SimpleTextWatcher
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.blankj.utilcode.util.CacheDiskStaticUtils
import com.blankj.utilcode.util.RegexUtils
import app.main.contract.MainPageListener
import timer.CountDownConsumer as CountdownConsumer
import disposables.Disposable
import io.reactivex.internal.functions.Functions
import app.helpers.EditTextUtils
import app.rx.ApiServiceHolder
import kotlinx.android.synthetic.main.activity_psw_reset.*
import app.dialog.listeners.EditTextBinder
import params.RequestParams
import app.presenter.ErrorConsumer
import presenter.ResultConsumer
import app.presenter.ServicePresenter
import app.presenter.FailureConsumer as SmsErrorConsumer
import presenter.SmsResultConsumer
import rx.Observable
import app.helpers.SchedulerUtil
import app.util2.buildSignedForm
import app.util2.reLogin
import java.util.concurrent.TimeUnit

/**
 * 忘记密码页面
 */
class PasswordResetActivity : BaseWhiteStatusActivity(), View.OnClickListener, MainPageListener {
    /**
     * The init block below creates this lazy presenter and attaches this activity as its view, so
     * that is done before any lifecycle callback runs.
     */
    val presenter by lazy { ServicePresenter() }
    /**
     * The running countdown subscription, or null; startCountdown replaces it and onDestroy
     * disposes it.
     */
    var timerDisposable: Disposable? = null

    init {
        presenter.attachView(this)
    }

    override fun getLayoutId(): Int = R.layout.activity_psw_reset
    override fun initData() {

    }

    override fun initView() {

    }

    override fun loadData()
    {
        val currentTimeMillis = System.currentTimeMillis()
        // With no cached start time the default is the current time, so the difference below is
        // zero and no countdown resumes.
        val startMillis =
            (CacheDiskStaticUtils.getSerializable("forgotSmsCodeTime", currentTimeMillis) as Long)
        if (currentTimeMillis - startMillis > 0) {
            // Seconds still left of the countdown started by the last code request
            val remaining =
                (CacheDiskStaticUtils.getSerializable("forgotSmsCodeCount", 0L) as Long) -
                        (currentTimeMillis - startMillis) / 1000
            // Example: a 60 second countdown cached at time T, with the screen reopened at T plus
            // 25000 ms, gives 60 minus 25, so a 35 second countdown starts.
            if (remaining > 0) {
                rtv_get_code_b.isEnabled = false
                startCountdown(remaining)
            }
        }
        KeyboardUtils.showSoftInput(edt_phone_b)
    }

    fun startCountdown(initialCount: Long)
    {
        // Cancel any earlier countdown first, so two intervals never drive the same button at
        // once.
        timerDisposable?.let {
            if (!it.isDisposed) {
                timerDisposable?.dispose()
                timerDisposable = null
            }
        }
        rtv_get_code_b.isEnabled = false
        // take(initialCount) ends the interval after that many one-second ticks. Each tick reaches
        // CountdownConsumer on the main thread, and ON_ERROR_MISSING passes errors to RxJava's
        // global error handler.
        timerDisposable = Observable.interval(1, TimeUnit.SECONDS)
            .take(initialCount)
            .compose(SchedulerUtil.ioToMain())
            .subscribe(
                CountdownConsumer(
                    this,
                    initialCount
                ), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer()
            )
    }

    override fun initListener() {
        super.initListener()
        // All three fields share updateSubmitState, so any edit rechecks the whole form.
        edt_phone_b.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateSubmitState()
            }
        })
        edt_verification_code_b.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateSubmitState()
            }
        })
        edt_new_psw.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateSubmitState()
            }
        })
        rtv_get_code_b.setOnClickListener(this)
        rtv_submit.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rtv_get_code_b -> {
                sendVerificationCode()
            }

            R.id.rtv_submit -> {
                resetPassword()
            }
        }
    }


    private fun sendVerificationCode() {
        val phone = EditTextUtils.getText(edt_phone_b)
        // Stops before any request when the number fails the simple mobile pattern.
        if (!RegexUtils.isMobileSimple(phone)) {
            ToastUtils.showShort("请输入正确的手机号码!");
            return
        }

        val params = RequestParams(null).apply {
            put("phone", phone)
        }

        presenter.checkViewAttached()
        presenter.view?.showLoading("请求中...")
        val requestBody = params.buildSignedForm()
        val disposable = ApiServiceHolder.service.forgotSendSms(requestBody)
            .compose(SchedulerUtil.ioToMain())
            .subscribe(
                SmsResultConsumer(presenter, 0),
                SmsErrorConsumer(presenter, 0),
                Functions.EMPTY_ACTION,
                Functions.emptyConsumer()
            )
        presenter.addSubscription(disposable)
    }

    private fun resetPassword() {
        // No field is rechecked here; the submit button only becomes enabled once
        // updateSubmitState passes, and only the password is trimmed before sending.
        val params = RequestParams(null).apply {
            EditTextBinder.bind(edt_verification_code_b, this, "code")
            EditTextBinder.bind(edt_phone_b, this, "phone")
            put("password", edt_new_psw.text.toString().trim())
        }

        presenter.checkViewAttached()
        presenter.view?.showLoading("请求中...")
        val requestBody = params.buildSignedForm()
        val disposable = ApiServiceHolder.service.resetPassword(requestBody)
            .compose(SchedulerUtil.ioToMain())
            .subscribe(
                ResultConsumer(presenter, 0),
                ErrorConsumer(presenter, 0),
                Functions.EMPTY_ACTION,
                Functions.emptyConsumer()
            )
        presenter.addSubscription(disposable)
    }


    override fun onSuccess(data: RequestParams) {

    }

    override fun onFailure(data: RequestParams) {

    }

    override fun onStart(data: RequestParams) {
        // Handles the SMS request outcome; any code other than the three below shows nothing.
        when(data.getCode())
        {
            "0000" -> {
                ToastUtils.showShort(data.getMessage());
                val countDown = data.outPojoWithDef("countDown", 60L)
                // Both entries are kept for countDown seconds, so they expire together when the
                // countdown would have ended, and loadData then finds nothing to resume.
                CacheDiskStaticUtils.put("forgotSmsCodeCount", countDown, countDown.toInt())
                CacheDiskStaticUtils.put("forgotSmsCodeTime", System.currentTimeMillis(), countDown.toInt())
                startCountdown(countDown)
            }
            "0001" ->
            { ToastUtils.showShort(data.getMessage());
            }
            "0004" -> { ToastUtils.showShort("短信验证码已发送到您手机!")}
        }
    }

    override fun onRefresh(data: RequestParams) {

    }

    override fun onLoadMore(data: RequestParams) {
        // On 0000 it reports success and closes the screen; 0003 sends the user to log in again;
        // any other code shows the server message and leaves the screen open.
        when (data.getCode()) {
            "0000" -> {
                ToastUtils.showShort("设置新密码成功!");
                this@PasswordResetActivity.finish()
            }

            "0003" -> {
                reLogin()
            }

            else -> {
                ToastUtils.showShort(data.getMessage());
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping the interval here keeps ticks from reaching this activity after it is
        // destroyed, since CountdownConsumer was given a reference to it.
        timerDisposable?.dispose()
        timerDisposable = null
        presenter.detachView()
    }

    private fun updateSubmitState() {
        // Example: phone 13800138000, code "123" and password "abcdef" leave the button disabled,
        // because the code has only three characters.
        var isSubmitEnable = RegexUtils.isMobileSimple(edt_phone_b.text)
        if (isSubmitEnable) {
            isSubmitEnable = edt_verification_code_b.text.length >= 4
                    && edt_new_psw.text.length >= 6
        }
        rtv_submit.isEnabled = isSubmitEnable
    }

    companion object {
        const val RESULT_OK_CODE = 0
    }

}
