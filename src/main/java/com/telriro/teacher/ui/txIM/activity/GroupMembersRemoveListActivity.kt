/*
 * Shows a group's members with a remove action on each row and lets the user filter them by
 * nickname. initData reads groupId and isGroupLeader from the intent. loadData then sends the
 * token and groupId through the presenter, and onMessageHidden turns a successful response into
 * rows. It does this through sortAndCacheMembers, which also keeps the full sorted list in
 * allMembers. A search swaps the adapter's data for a filtered copy of allMembers, and
 * onMessageReacted drops the row whose logId matches the given id from both the adapter and
 * allMembers.
 */
package com.telriro.teacher.ui.txIM.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.rx.ApiServiceHolder
import app.export.ClickGuard
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.event.GroupMembersChangeEvent
import com.telriro.teacher.ui.txIM.adapter.GroupMembersListRemoveAdapter
import com.telriro.teacher.view.LinearItemDecoration
import com.tencent.mmkv.MMKV
import consumer.GroupMembersErrorConsumer
import consumer.GroupMembersResultConsumer
import app.chat.callback.MessageHideListener
import app.util2.buildSignedForm
import app.util2.getDimenPixelSize
import app.util2.getMapList
import app.util2.getValueOrDefault
import app.util2.reLogin
import app.util2.setOnClickBlock
import app.util2.setVisible
import app.helpers.EditTextUtils
import app.helpers.SchedulerUtil
import listener.RemoveMemberClickListener
import presenter.LogEditPresenter
import request.RequestParams

class GroupMembersRemoveListActivity : BaseWhiteStatusActivity(), MessageHideListener {

    /**
     * Assigned in initData and read by loadData; as a lateinit property it throws if read before
     * initData runs, and an empty id finishes the screen before anything uses it.
     */
    lateinit var groupId: String

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * When false, sortAndCacheMembers leaves identity-1 members out of the list entirely.
     */
    private var isGroupLeader = false

    /**
     * Holds the unfiltered, sorted members that searches filter and that a cleared search
     * restores; it stays null until the first response has been sorted.
     */
    private var allMembers: ArrayList<Map<String, Any?>>? = null

    var adapter: GroupMembersListRemoveAdapter? = null

    /**
     * True while the adapter shows a filtered subset, so an empty query only resets the adapter
     * when a filter is actually in place.
     */
    private var isSearching = false

    private val presenterLazy = lazy { LogEditPresenter() }

    val presenter: LogEditPresenter by presenterLazy

    /**
     * Runs at construction, which creates the lazy presenter and attaches it before any lifecycle
     * callback; onDestroy detaches it.
     */
    init {
        presenter.attachView(this)
    }

    override fun getLayoutId(): Int = R.layout.activity_group_members_remove_list

    override fun initView() {
    }

    /**
     * Does nothing until the first response has created the adapter and filled allMembers. The
     * throttle timestamp lives on ClickGuard, so any other code that updates it also counts toward
     * the 800 ms window. Matching is a case-sensitive substring test on nickName: the query "an"
     * keeps "Zhang" and "Lan" but not "AN". The filtered result is a new ArrayList, so allMembers
     * is left untouched.
     */
    private fun filterMembers() {
        if (allMembers == null || adapter == null) return
        // 800ms 内重复触发时不执行搜索
        val currentTime = System.currentTimeMillis()
        val filter = (currentTime - ClickGuard.lastClickTime) >= 800
        // The timestamp is updated even when the call is throttled, so rapid repeated calls keep
        // pushing the window forward.
        ClickGuard.lastClickTime = currentTime
        if (filter) {
            EditTextUtils.getText(getCachedView(R.id.edt_input) as EditText).also { query ->
                if (query.isEmpty()) {
                    if (isSearching) {
                        isSearching = false
                        adapter?.setList(allMembers)
                    }
                } else {
                    isSearching = true
                    val filteredData =
                        allMembers?.filter { member ->
                            member.getValueOrDefault("nickName", "")
                                .contains(query)
                        }?.toCollection(ArrayList())
                    adapter?.setList(filteredData)
                }
            }

        }
    }

    override fun initData() {
        groupId = intent?.getStringExtra("groupId") ?: ""
        if (groupId.isEmpty()) {
            ToastUtils.showShort("进入异常！")
            finish()
            return
        }
        // Read only after the groupId check passes.
        isGroupLeader = intent?.getBooleanExtra("isGroupLeader", false) ?: false
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun initListener() {
        super.initListener()
        //搜索
        (getCachedView(R.id.edt_input) as EditText?)?.let { editInput ->
            editInput.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?, start: Int, count: Int, after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?, start: Int, before: Int, count: Int
                ) {
                }

                // Shows the cancel button only while the field holds text; clearing the field from
                // the cancel click hides the button again through this same callback.
                override fun afterTextChanged(s: Editable?) {
                    getCachedView(R.id.tv_cancel_search)?.let {
                        it.setVisible(s.isNullOrEmpty().not())
                    }
                }
            })
            //输入完成搜索
            editInput.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Only the keyboard's search action runs the filter; returning true consumes
                    // that action, while any other action returns false and falls through to
                    // default handling.
                    KeyboardUtils.hideSoftInput(getCachedView(R.id.edt_input) as EditText)
                    filterMembers()
                    true
                } else false
            }
        }

        getCachedView(R.id.tv_cancel_search)?.let {
            //点击取消搜索
            setOnClickBlock(it as TextView) {
                (getCachedView(R.id.edt_input) as EditText).setText("")
                // Cancelling restores the full list right away, even inside the 800 ms window.
                if (isSearching) {
                    isSearching = false
                    adapter?.setList(allMembers)
                }
                // With the query now empty and isSearching already false, this call only updates
                // the shared throttle timestamp.
                filterMembers()
            }
        }
    }

    /**
     * Shows the layout-level loading state and sends the token and groupId as a signed form on the
     * schedulers from SchedulerUtil. The result goes to one consumer and the error to the other,
     * and the disposable is registered with the presenter.
     */
    override fun loadData() {
        val params = RequestParams(null)
        val token = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "")!!
        params.put("token", token)
        params.put("groupId", groupId)
        presenter.checkViewAttached()
        presenter.view?.showLoading("请求中...", LoadStatus.LAYOUT)
        val requestBody = params.buildSignedForm()
        val disposable = SchedulerUtil.applySchedulers(
            ApiServiceHolder.service.getGroupMemberList(requestBody),
            "RetrofitManager.service.\u2026chedulerUtils.ioToMain())"
        ).subscribe(
            GroupMembersResultConsumer(presenter),
            GroupMembersErrorConsumer(presenter),
        )
        presenter.addSubscription(disposable)
    }

    /**
     * Code 0000 means success, 0003 starts a new login, and any other code shows the server
     * message; both failure paths switch to the error state. An empty list shows the empty state
     * and returns before the adapter is touched, so rows from an earlier response stay in it.
     */
    override fun onMessageHidden(data: RequestParams) {
        if (data.getCode() == "0000") {
            var list = data.getMapList()
            if (list.isEmpty()) {
                statusView?.showEmpty()
                return
            } else {
                statusView?.showContent()
            }
            // The first non-empty response builds the adapter, registers the remove click target
            // and sets up the RecyclerView once; later responses only replace the data.
            if (adapter == null) {
                list = sortAndCacheMembers(list, true)
                adapter = GroupMembersListRemoveAdapter(list).apply {
                    addChildClickViewIds(R.id.tvRemoveMember)
                }
                adapter?.setOnItemChildClickListener(RemoveMemberClickListener(this))
                (getCachedView(R.id.rcv) as RecyclerView)
                    .let {
                        it.layoutManager = LinearLayoutManager(this@GroupMembersRemoveListActivity)
                        it.addItemDecoration(
                            LinearItemDecoration(
                                getDimenPixelSize(2131165814)
                            )
                        )
                        it.adapter = adapter
                    }
            } else {
                sortAndCacheMembers(list, false).let {
                    adapter?.setList(it)
                }
            }
        } else if (data.getCode() == "0003") {
            reLogin()
            statusView?.showError()
        } else {
            ToastUtils.showShort(data.getMessage())
            statusView?.showError()
        }
    }

    /**
     * On success this broadcasts GroupMembersChangeEvent(1) and removes the first adapter row
     * whose logId equals messageId. The size check then keeps allMembers in step. With 5 cached
     * members and a search showing 2, removing one leaves 1 shown against 5 cached, so the member
     * is also dropped from allMembers. The same happens without a search, where 4 are shown
     * against 5 cached. The second adapter lookup then finds -1 and returns.
     */
    override fun onMessageReacted(data: RequestParams, messageId: String) {
        if (data.getCode() == "0000") {
            GroupMembersChangeEvent(1).sendEvent()
            adapter?.data?.let { members ->
                for ((index, member) in members.withIndex()) {
                    if (messageId == member.getValueOrDefault("logId", "")) {
                        adapter?.removeAt(index)
                        ToastUtils.showShort("群员移除成功!")
                        break
                    }
                }
            }
            val currentSize = adapter?.data?.size ?: 0
            if (currentSize != (allMembers?.size ?: 0)) {
                allMembers?.let { allMembers ->
                    val member = allMembers.firstOrNull { messageId == it.getValueOrDefault("logId", "") }
                        ?: return
                    allMembers.remove(member)
                    adapter?.let {
                        val index = it.data.indexOf(member)
                        if (index == -1) {
                            return
                        }
                        it.removeAt(index)
                    }
                }
            }
        } else if (data.getCode() == "0003") {
            reLogin()
        } else {
            ToastUtils.showShort(data.getMessage())
        }
    }


    /**
     * Splits members by groupIdentity: 1 goes to leaders, 0 is dropped, and any other value or a
     * missing key (default 2) goes to members. The passed list is cleared, refilled in place and
     * returned. Identities [1, 2, 0, 3] become [1, 2, 3] when isGroupLeader is set and [2, 3]
     * otherwise. allMembers is then refilled with the same elements in a separate list, and when
     * notify is set an empty result shows the empty state.
     */
    fun sortAndCacheMembers(
        list: MutableList<Map<String, Any?>>, notify: Boolean
    ): MutableList<Map<String, Any?>> {
        val leaders = mutableListOf<Map<String, Any?>>()
        val members = mutableListOf<Map<String, Any?>>()
        list.forEach { member ->
            when (member.getValueOrDefault("groupIdentity", 2)) {
                1 -> leaders.add(member)
                0 -> {} // 身份为0的成员不加入列表
                else -> members.add(member)
            }
        }
        list.clear().also {
            if (isGroupLeader) {
                list.addAll(leaders)
            }
            list.addAll(members)
        }

        if (allMembers == null) {
            allMembers = mutableListOf<Map<String, Any?>>() as ArrayList<Map<String, Any?>>?
        }
        allMembers?.clear()
        allMembers?.addAll(list)
        if (list.isNullOrEmpty() && notify) {
            statusView?.showEmpty()
        }
        return list
    }

    /**
     * The non-local return skips getOrPut's insertion when no view has that id, so only found
     * views are cached and a missing id is looked up again on the next call.
     */
    private fun getCachedView(id: Int): View? {
        return viewCache.getOrPut(id) { findViewById(id) ?: return null }
    }
}
