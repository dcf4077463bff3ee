/*
 * Edits the user's nickname, with the field prefilled from UserSessionStore in loadData. The
 * submit button is enabled whenever the field is non-empty. A tap that passes the shared
 * ClickGuard timer opens a confirmation dialog handled by PermissionRequestDialogListener.
 * onSuccess handles the result codes: on 0000 it stores the trimmed field text as the new
 * nickname, posts SettingEvent(3) and finishes; 0003 calls reLogin; any other code shows the
 * server message.
 */
package com.telriro.teacher.ui.user.activity

import android.text.Selection
import android.view.View
import app.callback.SimpleTextWatcher
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.event.SettingEvent
import app.main.contract.MainPageListener
import app.export.ClickGuard
import app.export.UserSessionStore
import kotlinx.android.synthetic.main.activity_user_nick_name_input.*
import app.dialog.listeners.PermissionRequestDialogListener
import params.RequestParams
import app.presenter.ServicePresenter
import app.util2.reLogin
import app.util2.showConfirmDialog

class UserNickNameSettingActivity : BaseWhiteStatusActivity(), MainPageListener,
    View.OnClickListener {
    val presenter by lazy { ServicePresenter() }

    init {
        presenter.attachView(this)
    }

    override fun onLoadMore(data: RequestParams) {

    }

    override fun onSuccess(data: RequestParams) {
        val code = data.getCode()

        when (code) {
            "0000" -> {
                // The stored value is read from the field at the moment the response is handled,
                // and trimmed, so surrounding spaces never reach the session store.
                UserSessionStore.putLoginValue("nickName", edt_nickName_input.text.toString().trim())
                ToastUtils.showShort("昵称设置成功!");
                SettingEvent(3).sendEvent()
                this@UserNickNameSettingActivity.finish()
            }

            "0003" -> {
                reLogin()
            }

            else -> {
                ToastUtils.showShort(data.getMessage());
            }
        }
    }

    override fun onFailure(data: RequestParams) {

    }

    override fun onStart(data: RequestParams) {

    }

    override fun getLayoutId(): Int = R.layout.activity_user_nick_name_input
    override fun initData() {

    }

    override fun loadData() {
        edt_nickName_input.setText(
            UserSessionStore.getLoginValue("nickName", "")
        )
        // Move the cursor to the end of the restored nickname
        val editable = edt_nickName_input.text
        Selection.setSelection(editable, editable.toString().length)
    }

    override fun initView() {

    }

    override fun initListener() {
        super.initListener()
        edt_nickName_input.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any character counts here: two spaces enable submit, though onSuccess would
                // store them trimmed to an empty string.
                rtv_submit.isEnabled = s != null && s.isNotEmpty()
            }
        })
        rtv_submit.setOnClickListener(this)
        rtv_submit.isEnabled = false
    }

    companion object {
        const val RESULT_OK_CODE = 0
    }

    override fun onRefresh(data: RequestParams) {

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rtv_submit -> {
                val now = System.currentTimeMillis()
                // ClickGuard.lastClickTime is one shared field, so a tap on another screen less
                // than 800 ms earlier also drops this tap.
                val diff = now - ClickGuard.lastClickTime
                ClickGuard.lastClickTime = now
                if (diff >= 800) {
                    showConfirmDialog(
                        "确认是否设置为当前昵称？",
                        "取消",
                        "确认",
                        PermissionRequestDialogListener(
                            this@UserNickNameSettingActivity
                        )
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the presenter that was attached in init.
        presenter.detachView()
    }

    /** The view with the given id in this screen, as the nickname dialog looks it up. */
    fun findCachedView(id: Int): View? = findViewById(id)
}
