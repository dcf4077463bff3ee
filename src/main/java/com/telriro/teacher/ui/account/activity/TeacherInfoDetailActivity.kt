/*
 * Shows one teacher's avatar, name and phone from a JSON map passed in the intent, and lets the
 * user unbind that teacher from the institution. initData reads the "dataMap" and "position"
 * extras, and loadData renders the map. The remove button opens a confirmation dialog whose
 * listener is built with this activity. On a "0000" result, onRemoveTeacherResult posts an
 * AddTeacherEvent carrying the position and closes the screen.
 */
package com.telriro.teacher.ui.account.activity

import android.view.View

import app.export.ClickGuard

import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.event.AddTeacherEvent

import app.dialog.listeners.StoragePermissionDialogListener

import kotlinx.android.synthetic.main.activity_teacher_info_detail.*

import t8.JsonUtils
import t8.RequestParams

import app.util2.getValueOrDefault
import app.util2.reLogin
import app.util2.showConfirmDialog

import contract.AddTeacherView

import app.consumer.RequestPresenter

/**
 * 老师信息详情
 */
class TeacherInfoDetailActivity : BaseWhiteStatusActivity(), AddTeacherView, View.OnClickListener {
    override fun initView() {
        //初始化View
    }

    override fun getLayoutId(): Int = R.layout.activity_teacher_info_detail

    var dataMap: Map<*, *>? = null
    /**
     * Holds -1 when the intent has no "position" extra, and is passed unchanged into
     * AddTeacherEvent.
     */
    private var position: Int = -1

    companion object {
        const val ZERO = 0
    }

    override fun initData() {
        //初始化数据
        intent?.apply {
            val string = getStringExtra("dataMap")
            position = getIntExtra("position", -1)
            // While dataMap is null, loadData renders nothing and the remove button does nothing.
            dataMap = JsonUtils.parseMap(string)
        }
    }

    val presenter by lazy { RequestPresenter() }

    init {
        presenter.attachView(this)
    }

    override fun initListener() {
        //ui 事件监听
        super.initListener()
        rtv_remove.setOnClickListener(this)
    }

    override fun loadData() {
        //界面显示
        val map = dataMap
        if (map != null) {
            //头像
            val headPic = map.getValueOrDefault("headPicture", "")
            val headPicUrl = "https://media.example"
            // The avatar address is a fixed prefix followed by headPicture. A missing picture
            // leaves only the prefix, which then falls back to the error image.
            val baseUrl = headPicUrl + headPic
            iv_head_pic?.let {
                // The same drawable is used both while loading and on failure.
                Glide.with(this).load(baseUrl).placeholder(2131558402).error(2131558402).into(it)
            }
            //老师名字
            tv_teacher_name.text = map.getValueOrDefault("teacherName", "")
            //老师手机号
            tv_phone.text = "手机号：" + map.getValueOrDefault("phone", "")
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rtv_remove -> {
                if (dataMap == null) {
                    return
                }
                //两次点击间隔不足 800ms 时忽略
                val currentTimeMillis = System.currentTimeMillis()
                // For example, clicks at 1000 ms and 1500 ms are 500 ms apart, so the second is
                // ignored. lastClickTime is written even for ignored clicks, so each rapid click
                // restarts the 800 ms window.
                val isValidClick = currentTimeMillis - ClickGuard.lastClickTime >= 800L
                ClickGuard.lastClickTime = currentTimeMillis
                if (isValidClick) {
                    showConfirmDialog("确定要解除老师与机构的绑定关系吗？",
                        "取消", "确定",
                        StoragePermissionDialogListener(this)
                    )
                }
            }
            else -> {

            }
        }
    }

    override fun onRequestFailed(result: RequestParams) {
    }

    override fun onRequestSuccess(result: RequestParams) {
    }

    override fun onRemoveTeacherResult(result: RequestParams) {
        //移解除老师与某机构的绑定关系
        when (result.getCode()) {
            "0000" -> {
                //成功
                ToastUtils.showShort("成功移解除该老师与机构的绑定关系!")
                // The event carries true together with the position received in the intent, and it
                // is sent before the activity finishes.
                AddTeacherEvent(true, position).sendEvent()
                finish()
            }
            "0003" -> {
                // Code "0003" starts re-login and leaves this screen open.
                reLogin()
            }
            else -> {
                ToastUtils.showShort(result.getMessage())
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the presenter that was attached at construction.
        presenter.detachView()
    }
}
