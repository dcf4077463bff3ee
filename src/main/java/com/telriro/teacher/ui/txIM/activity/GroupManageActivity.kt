/*
 * Shows a group's manager grid and the owner actions for one group, driven entirely by intent
 * extras. initData must find a groupId or the screen closes; groupType then decides whether the
 * dissolve and change-owner controls appear. loadData parses the passed manager list, and
 * setupAdapter renders it in a five-column grid with add and remove cells at the end.
 * onMessageLoaded handles the dissolve result. EventBus events from other screens either close
 * this screen or replace the grid's data.
 */
package com.telriro.teacher.ui.txIM.activity

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.chat.callback.MessageLoadListener
import app.dialog2.CommonDialog
import app.export.DialogCancelAction
import app.helpers.DispatchClickListener
import app.ui.listener.MultiClickListener
import app.dialog4.ColorResolver
import app.callback.ActivityRoute
import app.util2.reLogin
import app.util2.setVisible

import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.event.GroupDestroyEvent
import com.telriro.teacher.base.event.GroupLordChangeEvent
import com.telriro.teacher.base.event.ManagerUpdateEvent
import com.telriro.teacher.ui.txIM.adapter.GroupManagerListAdapter
import com.telriro.teacher.view.customView.CustomSettingItemView

import json.JsonUtils
import json.RequestParams

import mvp.GroupManagePresenter

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 群管理
 */
@ActivityRoute
class GroupManageActivity : BaseWhiteStatusActivity(), View.OnClickListener, MessageLoadListener {
    lateinit var groupId: String
    /**
     * Defaults to 2 when the "groupIdentity" extra is missing.
     */
    var groupIdentity: Int = 2
    /**
     * "0" hides the dissolve button, the change-owner item and its divider; any other value shows
     * them, and a missing extra counts as "0".
     */
    private var groupType: String = "0"
    var adapter: GroupManagerListAdapter? = null
    /**
     * JSON text of the manager list passed by the caller, parsed once in loadData.
     */
    private var dataListStr: String? = null

    val presenter by lazy { GroupManagePresenter() }

    init {
        // Runs at construction, so the lazy presenter is created and attached before any lifecycle
        // callback; it is detached again in onDestroy.
        presenter.attachView(this)
    }

    companion object {
        const val NO_TYPE = 0
    }

    override fun getLayoutId(): Int = R.layout.activity_group_manage

    //携带参数获取
    override fun initData() {
        // A missing or empty groupId closes the screen at once, before the other extras are read.
        groupId = intent?.getStringExtra("groupId") ?: ""
        if (groupId.isEmpty()) {
            ToastUtils.showShort("进入异常！")
            finish()
            return
        }
        groupIdentity = intent?.getIntExtra("groupIdentity", 2) ?: 2
        dataListStr = intent?.getStringExtra("dataListStr")
        groupType = intent?.getStringExtra("groupType") ?: "0"
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_exit_group).setVisible(groupType != "0")
        findViewById<CustomSettingItemView>(R.id.item_change_lord).setVisible(groupType != "0")
        findViewById<View>(R.id.v_line).setVisible(groupType != "0")
    }

    /**
     *  解散群聊
     */
    override fun onMessageLoaded(data: RequestParams) {
        // "0000" is success: other open screens learn of the dissolve through GroupDestroyEvent
        // before this one closes. "0003" sends the user to log in again, and any other code shows
        // the server message.
        if (data.code == "0000") {
            ToastUtils.showShort("群聊已成功解散!")
            //发送解散群通知
            GroupDestroyEvent(NO_TYPE, groupId).sendEvent()
            finish()
        } else if (data.code == "0003") {
            this.reLogin()
        } else {
            ToastUtils.showShort(data.message)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            //点击了更换群主
            R.id.item_change_lord -> {
                val intent = Intent(this, GroupChangeLordActivity::class.java)
                intent.putExtra("groupId", groupId)
                intent.putExtra("isGroupLeader", true)
                startActivity(intent)
            }
            //解散群聊
            R.id.tv_exit_group -> {
                // A result of -1 skips the recoloring below, so both dialog buttons keep their
                // default colors.
                val textColor = ColorResolver.getColor(2131100122)
                val confirmListener = DispatchClickListener(this)
                val builder = CommonDialog.Builder(this)
                builder.setTitle(null)
                builder.setMessage("解散该群后，群成员和群主都会被移出，且此操作无法恢复。")
                builder.negativeText = "取消"
                builder.negativeListener = DialogCancelAction
                builder.positiveText = "解散"
                builder.positiveListener = confirmListener
                val dialog: Dialog = builder.create()
                // Colors are applied after create(); if confirmView is null, neither button is
                // recolored, even when cancelView exists.
                if (textColor != -1) {
                    builder.confirmView?.let { confirmView ->
                        confirmView.setTextColor(textColor)
                        builder.cancelView?.setTextColor(textColor)
                    }
                }
                dialog.show()
            }
        }
    }

    override fun initListener() {
        super.initListener()
        findViewById<CustomSettingItemView>(R.id.item_change_lord).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_exit_group).setOnClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }
    override fun loadData() {
        // A null or empty string, or one that parses to an empty list, still yields a grid holding
        // only the add and remove cells.
        if (dataListStr.isNullOrEmpty()) {
            setupAdapter(arrayListOf())
        } else {
            val dataList = JsonUtils.parseList(dataListStr)
            if (dataList.isNullOrEmpty()) {
                setupAdapter(arrayListOf())
            } else {
                setupAdapter(dataList as ArrayList<Map<String, Any>>)
            }
        }
    }

    private fun setupAdapter(list: ArrayList<Map<String, Any>>) {
        // The two action cells are appended to the list passed in, so the caller's list changes
        // and they always come last; three managers become five items, exactly one grid row.
        list.add(hashMapOf("type" to 1, "name" to "添加"))
        list.add(hashMapOf("type" to 2, "name" to "移除"))
        // The first call builds the adapter and grid; later calls, such as from
        // ManagerUpdateEvent, only swap the data.
        if (adapter == null) {
            adapter = GroupManagerListAdapter(list as MutableList<Map<String, Any?>>).apply {
                setOnItemClickListener(MultiClickListener(this@GroupManageActivity))
            }
            //将其设置5列就像个9宫格一样
            findViewById<RecyclerView>(R.id.rcv).layoutManager = GridLayoutManager(this, 5)
            findViewById<RecyclerView>(R.id.rcv).adapter = adapter
        } else {
            adapter?.setList(list)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: GroupLordChangeEvent?) {
        // Only a type 0 event for this same group closes the screen; changes for other groups are
        // ignored.
        if (event?.type == 0) {
            if (groupId == event.groupId) finish()
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: ManagerUpdateEvent?) {
        // A null manager list is ignored, so the grid keeps its last data.
        if(event?.type == 0 && event.dataList != null) {
            setupAdapter(event.dataList!!)
        }
    }
}
