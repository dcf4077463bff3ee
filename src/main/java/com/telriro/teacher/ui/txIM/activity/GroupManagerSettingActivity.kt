/*
 * Lists a group's members so managers can be added or removed, with a local nickname search.
 * loadData requests the member list with the stored login token; onMessageStarted orders the
 * result as owner, managers, then other members, and keeps an unfiltered copy in memberList.
 * filterMembers narrows the adapter's data from that copy without a new request. onMessageProgress
 * flips the matching member between manager (1) and member (2), then posts the new manager list as
 * ManagerUpdateEvent so the group management grid can refresh.
 */
package com.telriro.teacher.ui.txIM.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.chat.callback.MessageSendListener
import app.classmanager.callback.ViewEventListener
import consumer.LoadErrorConsumer
import app.consumer.LoadSuccessConsumer
import app.export.ClickGuard
import app.helpers.EditTextUtils
import app.util2.buildSignedForm
import app.util2.getMapList
import app.util2.getDimenPixelSize
import app.util2.getValueOrDefault
import app.util2.reLogin
import app.util2.refreshItem
import app.util2.setOnClickBlock
import app.util2.setVisible

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.event.ManagerUpdateEvent
import com.telriro.teacher.ui.txIM.adapter.GroupManagerSettingListAdapter
import com.telriro.teacher.view.LinearItemDecoration
import com.tencent.mmkv.MMKV

import json.RequestParams

import mvp.GroupManagerViewModel

import app.rx.ApiServiceHolder
import app.helpers.SchedulerUtil

/**
 * 群管理添加/减管理员
 */
class GroupManagerSettingActivity : BaseWhiteStatusActivity(), MessageSendListener {
    lateinit var groupId: String
    var adapter: GroupManagerSettingListAdapter? = null
    /**
     * Unfiltered, sorted member maps: the search filters from it and the manager event is built
     * from it. It holds the same map objects as the adapter, so identity changes made through the
     * adapter's items show up here too.
     */
    private var memberList: ArrayList<Map<String, Any>>? = null
    /**
     * True while the adapter shows a filtered list, so an empty key restores the full list only
     * once.
     */
    private var isSearching = false
    val presenter by lazy { GroupManagerViewModel() }

    init {
        presenter.attachView(this)
    }

    companion object {
        const val NO_TYPE = 0
        @JvmStatic
        private fun filterMembers(activity: GroupManagerSettingActivity) {
            // Nothing can be filtered until the first member list has arrived and the adapter
            // exists.
            if (activity.memberList == null || activity.adapter == null) return
            // The filter runs on every call, so the list always matches the latest input.
            // The time of the call is still recorded.
            ClickGuard.lastClickTime = System.currentTimeMillis()
            //输入的关键词
            val searchKey = EditTextUtils.getText(activity.findViewById<EditText>(R.id.edt_input))
            if (searchKey.isEmpty()) {
                if (activity.isSearching) {
                    activity.isSearching = false
                    activity.adapter?.setList(activity.memberList)
                }
            } else {
                activity.isSearching = true
                // Case-sensitive substring match on nickName; a member without one never matches a
                // non-empty key. For example, key "Ann" keeps "Anna" and drops "ann" and "Bob".
                val filterResultList = activity.memberList?.filter { map ->
                    map.getValueOrDefault("nickName", "").contains(searchKey)
                }
                activity.adapter?.setList(filterResultList as MutableList<Map<String, Any>>?)
            }
        }
    }
    /**
     * 获取群成员列表的回调
     */
    override fun onMessageStarted(data: RequestParams) {
        // On "0000" an empty list shows the empty state; otherwise the list is sorted before it
        // reaches the adapter, on the first load and on later ones.
        if (data.code == "0000") {
            val memberList = data.getMapList()
            if (memberList.isEmpty()) {
                statusView?.showEmpty()
                return
            }
            statusView?.showContent()
            if (adapter == null) {
                // Sorting happens in place, so the adapter receives the already reordered list.
                sortByIdentity(memberList)
                adapter = GroupManagerSettingListAdapter(memberList).apply {
                    addChildClickViewIds(2131297371)
                }
                adapter?.setOnItemChildClickListener(ViewEventListener(this))
                findViewById<RecyclerView>(R.id.rcv).layoutManager = LinearLayoutManager(this)
                findViewById<RecyclerView>(R.id.rcv).addItemDecoration(LinearItemDecoration(getDimenPixelSize(this, R.dimen.dp_4)))
                findViewById<RecyclerView>(R.id.rcv).adapter = adapter
            } else {
                adapter?.setList(sortByIdentity(memberList))
            }
        } else if (data.code == "0003") {
            this.reLogin()
            statusView?.showError()
        } else {
            ToastUtils.showShort(data.message)
            statusView?.showError()
        }
    }

    /**
     * Reorders the given list in place and returns that same instance. A missing groupIdentity
     * counts as 2, a plain member. Only the last owner found is kept, placed before the managers;
     * any other owners are dropped. For example, [A:2, B:0, C:1, D:2] becomes [B, C, A, D].
     */
    private fun sortByIdentity(memberList: MutableList<Map<String, Any>>): List<Map<String, Any>> {
        val owner = arrayListOf<Map<String, Any>>()
        val manager = arrayListOf<Map<String, Any>>()
        val member = arrayListOf<Map<String, Any>>()
        memberList.forEach {
            val identity = it.getValueOrDefault("groupIdentity", 2)
            when (identity) {
                0 -> {
                    owner.add(it)
                }
                1 -> {
                    manager.add(it)
                }
                else -> {
                    member.add(it)
                }
            }
        }
        if (owner.isNotEmpty()) {
            manager.add(0, owner.last())
        }
        memberList.clear()
        memberList.addAll(manager)
        memberList.addAll(member)

        // The references are copied into a separate list, so replacing the adapter's data with a
        // filtered list never shrinks the search source.
        if (this.memberList == null) {
            this.memberList = arrayListOf()
        }
        this.memberList?.clear()
        this.memberList?.addAll(memberList)
        return memberList
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_group_manager_setting
    }
    public override fun initData() {
        groupId = intent?.getStringExtra("groupId") ?: ""
        if (groupId.isEmpty()) {
            ToastUtils.showShort("进入异常！")
            finish()
            return
        }
        intent?.getIntExtra("type", 0)
    }

    /**
     *   添加/删除 管理员的回调
     *
     * @param data
     */
    override fun onMessageProgress(data: RequestParams, logId: String) {
        // The member is found by logId and only the first match is changed; the in-place edit
        // needs that item to be a HashMap.
        if (data.code == "0000") {
            adapter?.let { adapterNonNull ->
                run search@{
                    adapterNonNull.data.forEachIndexed { index, any ->
                        if (logId == any.getValueOrDefault("logId", "-1")) {
                            // A manager (1) becomes a member (2); any other value becomes 1.
                            if (any.getValueOrDefault("groupIdentity", 2) == 1) {
                                (any as HashMap<String, Any>)["groupIdentity"] = 2
                                ToastUtils.showShort("取消管理员成功!")
                            } else {
                                (any as HashMap<String, Any>)["groupIdentity"] = 1
                                ToastUtils.showShort("设置管理员成功!")
                            }
                            adapterNonNull.refreshItem(index)
                            return@search
                        }
                    }
                }
            }
            // Because memberList shares the edited map objects, it already reflects the change.
            // Only identity 1 entries are sent, so the owner is left out, and the receiving grid
            // appends its add and remove cells to this list.
            memberList?.let {
                (it.filter { it ->
                    it.getValueOrDefault("groupIdentity", 2) == 1
                }).let {
                    ManagerUpdateEvent(0, it as ArrayList<Map<String, Any>>).sendEvent()
                }
            }
        } else if (data.code == "0003") {
            this.reLogin()
        } else {
            ToastUtils.showShort(data.message)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }
    override fun loadData() {
        val params = RequestParams(null)
        // A missing token is sent as an empty string.
        val token: String = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: ""
        params.put("token", token)
        params.put("groupId", groupId)
        presenter.checkViewAttached()
        // The loading state covers the layout until onMessageStarted shows content, the empty
        // state or an error.
        presenter.view?.showLoading("请求中...", LoadStatus.LAYOUT)
        val requestBody = params.buildSignedForm()
        // The request runs on an IO thread and delivers its result on the main thread; the
        // disposable is registered with the presenter, which is detached in onDestroy.
        val disposable = ApiServiceHolder.service.getGroupMemberList(requestBody)
            .compose(SchedulerUtil.ioToMain())
            .subscribe(LoadSuccessConsumer(presenter), LoadErrorConsumer(presenter))
        presenter.addSubscription(disposable)
    }
    override fun initView() {
    }
    override fun initListener() {
        super.initListener()
        findViewById<EditText>(R.id.edt_input)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // The cancel button shows only while the box has text; typing alone does not
                // filter.
                findViewById<TextView>(R.id.tv_cancel_search)?.setVisible(!(editable.isNullOrEmpty()))
            }
        })
        findViewById<EditText>(R.id.edt_input)?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideSoftInput(findViewById<EditText>(R.id.edt_input))
                filterMembers(this)
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        findViewById<TextView>(R.id.tv_cancel_search).setOnClickBlock {
            findViewById<EditText>(R.id.edt_input).setText("")
            // Clearing restores the full list.
            filterMembers(this)
        }
    }

}
