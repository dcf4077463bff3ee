/*
 * Lets a signed-in user change the password by entering the old password and then the new one
 * twice, with a link to PasswordResetActivity that is built at runtime. Each text watcher reruns
 * updateSubmitState, which enables submit only while all three fields hold at least six
 * characters. A submit tap that passes the shared ClickGuard timer opens a confirmation dialog,
 * and its buttons go to DispatchClickListener. The result codes are handled in onFailure, which on
 * 0000 reports success, posts SettingEvent(1) and closes the screen.
 */
package com.telriro.teacher.ui.user.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.callback.SimpleTextWatcher
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.event.SettingEvent
import app.main.contract.MainPageListener
import app.export.ClickGuard
import app.helpers.DispatchClickListener
import kotlinx.android.synthetic.main.acitivity_login_pel.*
import params.RequestParams
import app.presenter.ServicePresenter
import app.util2.reLogin
import app.util2.setTextColorRes
import app.util2.showConfirmDialog

class PasswordSettingActivity : BaseWhiteStatusActivity(), View.OnClickListener, MainPageListener {
    val presenter by lazy { ServicePresenter() }

    init {
        presenter.attachView(this)
    }

    override fun getLayoutId(): Int = R.layout.acitivity_login_pel
    override fun loadData() {

    }

    override fun initData() {

    }

    override fun initView() {
        // The link text is built in code and added to rl_btn. The click listener is set on the
        // whole rl_btn area, not on the TextView, and textSize is in scaled pixels.
        val linkTv = TextView(this@PasswordSettingActivity).apply {
            text = "找回密码"
            textSize = 15f
            setTextColorRes(R.color.regent_gray)
        }
        rl_btn.addView(linkTv)
        rl_btn.setOnClickListener(this)
    }

    private fun updateSubmitState() {
        // Example: an old password of 6 characters, a new one of 8 and a repeat of 5 keep the
        // button disabled, because the last check fails.
        var isSubmitEnable = edt_old_psw_input.text.length >= 6
        if (isSubmitEnable) {
            isSubmitEnable = edt_psw_input.text.length >= 6
            if (isSubmitEnable) {
                isSubmitEnable = edt_psw_input_again.text.length >= 6
            }
        }

        rtv_submit.isEnabled = isSubmitEnable
    }

    override fun initListener() {
        super.initListener()
        edt_old_psw_input.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateSubmitState()
            }
        })
        edt_psw_input.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateSubmitState()
            }
        })
        edt_psw_input_again.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateSubmitState()
            }
        })
        rtv_submit.setOnClickListener(this)
        // Submit starts disabled, since no watcher has fired yet.
        rtv_submit.isEnabled = false
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_btn -> {
                // Opens the forgotten-password screen without finishing this one, so Back returns
                // here.
                startActivity(Intent(this@PasswordSettingActivity, PasswordResetActivity::class.java))
            }

            R.id.rtv_submit -> {
                // ClickGuard.lastClickTime holds the time of the previous tap and is updated even when
                // a tap is dropped. Example: taps at 0, 500 and 1000 ms drop both later taps,
                // because each one is only 500 ms after the one before.
                val now = System.currentTimeMillis()
                val diff = now - ClickGuard.lastClickTime
                ClickGuard.lastClickTime = now
                // A gap of exactly 800 ms still counts as a new tap and opens the dialog.
                if (diff >= 800) {
                    showConfirmDialog(
                        "确认是否修改为当前新密码？",
                        "取消",
                        "确认",
                        DispatchClickListener(this@PasswordSettingActivity)
                    )
                }
            }
        }
    }

    override fun onLoadMore(data: RequestParams) {

    }

    override fun onSuccess(data: RequestParams) {

    }

    override fun onStart(data: RequestParams) {

    }

    override fun onRefresh(data: RequestParams) {

    }

    override fun onFailure(data: RequestParams) {
        // Code 0003 triggers reLogin; any other code apart from 0000 shows the server message and
        // leaves the screen open.
        when (data.getCode()) {
            "0000" -> {
                ToastUtils.showShort("登录密码修改成功!");
                SettingEvent(1).sendEvent()
                this@PasswordSettingActivity.finish()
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
        // Detaching here matches the attachView call in init.
        presenter.detachView()
    }

    companion object {
        const val RESULT_OK_CODE = 0
    }

}
