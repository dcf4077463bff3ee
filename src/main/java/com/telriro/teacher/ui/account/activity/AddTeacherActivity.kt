/*
 * Collects a teacher name and phone number and submits them after a confirmation. The submit
 * button starts disabled and is re-evaluated on every edit of either field. A tap passes an 800 ms
 * guard shared through ClickGuard, then opens a dialog whose listener receives this activity.
 * onAddTeacherResult handles the reply: success toasts, posts AddTeacherEvent and finishes, code
 * 0003 calls reLogin, and anything else toasts the message.
 */
package com.telriro.teacher.ui.account.activity

import android.view.View
import app.callback.SimpleTextWatcher
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.event.AddTeacherEvent
import app.export.ClickGuard
import contract.AddTeacherView
import app.dialog.listeners.CameraVoiceDialogListener as AddTeacherConfirmListener
import kotlinx.android.synthetic.main.activity_add_teacher.*
import app.consumer.RequestPresenter
import request.RequestParams
import app.util2.reLogin
import app.util2.showConfirmDialog
import com.blankj.utilcode.util.RegexUtils

class AddTeacherActivity : BaseWhiteStatusActivity(), AddTeacherView,
    View.OnClickListener {

    companion object {
        const val defaultCode = 0
    }

    val presenter by lazy { RequestPresenter() }

    /**
     * Attaching in init forces the lazy presenter into existence and binds it before any tap;
     * onDestroy detaches it.
     */
    init {
        presenter.attachView(this)
    }

    override fun getLayoutId(): Int {
        return 2131492903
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
        // Both watchers call the same check, so editing either field re-evaluates both.
        edt_teacher_name.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                updateSubmitState()
            }
        })

        edt_phone.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                updateSubmitState()
            }
        })

        rtv_submit.setOnClickListener(this)
        // Stays disabled until a text change, so an untouched form cannot be submitted.
        rtv_submit.isEnabled = false
    }

    override fun onAddTeacherResult(data: RequestParams) {
        when (data.code) {
            "0000" -> {
                ToastUtils.showShort("成功添加教师信息!")
                AddTeacherEvent(false).sendEvent()
                finish()
            }

            "0003" -> reLogin()
            else -> ToastUtils.showShort(data.message)
        }
    }

    override fun onExtraResult(data: RequestParams) {
    }

    override fun onDeleteResult(data: RequestParams) {
    }

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * 查找 view 并缓存结果；找不到的 id 不缓存。
     */
    fun findCachedView(id: Int): View? {
        // A null lookup is not stored, so a later call tries findViewById again for that id.
        return viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }
    }

    override fun onClick(view: View?) {
        val id = view?.id
        // Any click on a view other than the submit button is ignored.
        if (id != R.id.rtv_submit) return

        // Ignore taps within 800 ms of the previous one; every tap resets the timer
        val currentTimeMillis = System.currentTimeMillis()
        // ClickGuard.lastClickTime is the same timer AddAgencyActivity uses. With taps at 5,000 and
        // 5,700 ms, the second is ignored and moves the base to 5,700, so a third needs 6,500 or
        // later.
        val allowed = currentTimeMillis - ClickGuard.lastClickTime >= 800
        ClickGuard.lastClickTime = currentTimeMillis
        if (!allowed) return

        showConfirmDialog("确定创建此教师信息？", "取消", "确定", AddTeacherConfirmListener(this))
    }

    private fun updateSubmitState() {
        val nameLength = edt_teacher_name.text.toString().length
        val phone = edt_phone.text
        // With name "A" and a phone that passes isMobileSimple the button is enabled; clearing the
        // name disables it again.
        val valid = nameLength > 0 && RegexUtils.isMobileSimple(phone)
        rtv_submit.isEnabled = valid
    }
}
