/*
 * Screen for editing the saved contact name. The field is filled from UserSessionStore under
 * "linkman" with the cursor at the end. Submit is enabled only while the field is non-empty. Taps
 * pass an 800 ms guard and then open a confirm dialog. onSuccess handles the presenter result by
 * code: on "0000" it stores the trimmed text, posts SettingEvent(4) and finishes. The presenter is
 * attached during construction and detached in onDestroy.
 */
package com.telriro.teacher.ui.user.activity

import app.presenter.ServicePresenter
import android.text.Selection
import android.view.View
import android.widget.EditText
import app.export.ClickGuard
import app.export.UserSessionStore
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.event.SettingEvent
import com.telriro.teacher.view.customView.RTextView
import app.helpers.ActionClickListener
import t8.RequestParams
import app.util2.reLogin
import app.util2.showConfirmDialog
import app.callback.SimpleTextWatcher
import app.main.contract.MainPageListener

/**
 * 联系人设置
 */
class OrzLinkNameSettingActivity : BaseWhiteStatusActivity(), MainPageListener, View.OnClickListener {

    private val viewCache = mutableMapOf<Int, View?>()
    /**
     * Lazy, but first read in init, so it is created as soon as the activity object is
     * constructed.
     */
    val presenter: ServicePresenter by lazy { ServicePresenter() }

    companion object {
        const val DEFAULT_VALUE = 0
    }

    init {
        // Runs in the constructor, before onCreate, so the presenter holds this activity from the
        // start until onDestroy.
        presenter.attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_linkname_setting
    }


    override fun initListener() {
        super.initListener()
        (getCachedView(R.id.edt_linkMan_input)as EditText).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Whitespace-only text counts as non-empty here, although onSuccess stores the
                // trimmed value.
                getCachedView(R.id.rtv_submit)!!.isEnabled = (s != null && s.isNotEmpty())
            }
        })
        // The button starts disabled; setText in restoreSavedName fires the watcher when it runs
        // after this registration, so a saved non-empty name enables it.
        getCachedView(R.id.rtv_submit)!!.setOnClickListener(this)
        (getCachedView(R.id.rtv_submit) as RTextView).isEnabled = false
    }


    override fun loadData() {
        restoreSavedName()
    }


    override fun initData() {
    }

    override fun initView() {
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rtv_submit -> {
                // ignore clicks that follow the previous one within 800 ms
                val currentTimeMillis = System.currentTimeMillis()
                // The time is stored even for rejected taps, e.g. taps at 0, 500 and 1400 ms: 500
                // is rejected (500 < 800) and 1400 passes (1400 - 500 = 900).
                val isValidClick = currentTimeMillis - ClickGuard.lastClickTime >= 800L
                // The time lives in ClickGuard rather than this activity, so any other code
                // writing the same field also affects this check.
                ClickGuard.lastClickTime = currentTimeMillis
                if (isValidClick) {
                    showConfirmDialog("确认是否设置为当前联系人？", "取消", "确认", ActionClickListener(this))
                }
            }
        }
    }

    override fun onSuccess(data: RequestParams) {
        when (data.code) {
            "0000" -> {
                // Read from the field at success time, so the stored name is whatever the field
                // holds then, trimmed.
                val s=(getCachedView(R.id.edt_linkMan_input)as EditText).text.toString().trim()
                UserSessionStore.putLoginValue("linkman",s)
                ToastUtils.showShort("昵称设置成功!")
                SettingEvent(4).sendEvent()
                finish()
            }
            "0003" -> reLogin()
            else -> ToastUtils.showShort(data.message)
        }
    }

    /**
     * A failed request gives no feedback on this screen.
     */
    override fun onFailure(data: RequestParams) {
    }

    override fun onLoadMore(data: RequestParams) {
    }

    override fun onStart(data: RequestParams) {
    }

    override fun onRefresh(data: RequestParams) {
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    private fun getCachedView(id: Int): View? {
        return viewCache.getOrPut(id) { findViewById(id) }
    }
    /**
     * Places the cursor after the restored text, e.g. a saved name of 3 characters puts it at
     * index 3.
     */
    private fun restoreSavedName() {
        (getCachedView(R.id.edt_linkMan_input) as EditText).setText(UserSessionStore.getLoginValue("linkman", ""))
        Selection.setSelection((getCachedView(R.id.edt_linkMan_input) as EditText).text, (getCachedView(R.id.edt_linkMan_input) as EditText).text.toString().length)
    }

}
