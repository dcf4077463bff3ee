package com.telriro.teacher.ui.account.activity

import android.view.View
import android.widget.EditText
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.event.AddAgencyEvent
import app.export.ClickGuard
import contract.AddAgencyView
import app.dialog.listeners.PermissionRequestDialogListener as AddAgencyConfirmListener
import kotlinx.android.synthetic.main.activity_add_agency.*
import app.ui.listener.FormTextWatcher
import app.consumer.RefreshPresenter
import request.RequestParams
import app.util2.reLogin
import app.util2.showConfirmDialog

class AddAgencyActivity : BaseWhiteStatusActivity(), View.OnClickListener, AddAgencyView {
    companion object {
        const val defaultCode = 0
    }

    val presenter by lazy { RefreshPresenter() }

    init {
        presenter.attachView(this)
    }

    override fun getLayoutId(): Int {
        return 2131492896
    }

    override fun loadData() {
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun initView() {
    }

    override fun initData() {
    }

    override fun initListener() {
        super.initListener()
        mutableListOf<EditText>(
            edt_nick_name,
            edt_orz_name,
            edt_link_name,
            edt_phone
        ).forEach { it.addTextChangedListener(FormTextWatcher(this)) }
        rtv_submit.setOnClickListener(this)
        // Starts disabled, so nothing can be submitted before a field has been edited.
        rtv_submit.isEnabled = false
    }

    override fun onAddAgencyResult(data: RequestParams) {
        // "0003" goes to handleTokenExpired; any other code but "0000" shows the server's message.
        when (data.code) {
            "0000" -> {
                ToastUtils.showShort("成功添加机构信息!")
                AddAgencyEvent(false).sendEvent()
                finish()
            }
            "0003" -> reLogin()
            else -> ToastUtils.showShort(data.message)
        }
    }

    override fun onExtraResult(data: RequestParams) {
    }

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * 查找 view 并缓存结果；找不到的 id 不缓存。
     */
    fun findCachedView(id: Int): View? {
        return viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }
    }

    override fun onClick(view: View?) {
        val id = view?.id
        if (id != R.id.rtv_submit) return

        // Ignore taps within 800 ms of the previous one; every tap resets the timer
        val currentTimeMillis = System.currentTimeMillis()
        // ClickGuard.lastClickTime is shared with AddTeacherActivity, so taps on either screen feed
        // the same timer. With the last tap at 10,000 ms, a tap at 10,500 is ignored and becomes
        // the new base, so the next one passes only at 11,300 or later.
        val allowed = currentTimeMillis - ClickGuard.lastClickTime >= 800
        ClickGuard.lastClickTime = currentTimeMillis
        if (!allowed) return

        showConfirmDialog("确定创建此机构信息？", "取消", "确定", AddAgencyConfirmListener(this))
    }
}
