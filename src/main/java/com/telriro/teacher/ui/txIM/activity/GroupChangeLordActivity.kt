/*
 * Shows a group's members so the current owner can pick a new owner, and filters them by nickname.
 * loadData sends a signed member-list request, and its reply arrives in onMessageCreated. That
 * method fills availableMembers, sorted with identity-0 rows dropped, and creates or refreshes the
 * adapter. onMessageRemoved handles the transfer reply: on success it posts GroupLordChangeEvent
 * and closes. searchMembers and the text listeners share availableMembers and the searching flag,
 * and availableMembers is the unfiltered source for every search and reset. groupId is lateinit,
 * so initData must set it before loadData reads it.
 */
package com.telriro.teacher.ui.txIM.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.LinearLayoutManager
import app.data.RequestParams
import app.export.ClickGuard
import app.chat.callback.MessageDeleteListener
import app.classmanager.callback.ViewEventListener
import app.consumer.SwitchConsumer
import app.consumer.ViewUpdateConsumer
import app.helpers.EditTextUtils
import app.helpers.MmkvStringReader
import app.helpers.SchedulerUtil
import app.presenter.ChangeLordViewModel
import app.rx.ApiServiceHolder
import app.util2.buildSignedForm
import app.util2.getDimenPixelSize
import app.util2.getMapList
import app.util2.getValueOrDefault
import app.util2.reLogin
import app.util2.setOnClickBlock
import app.util2.setVisible
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.event.GroupLordChangeEvent
import com.telriro.teacher.ui.txIM.adapter.GroupMembersChangeLordAdapter
import com.telriro.teacher.view.LinearItemDecoration
import kotlinx.android.synthetic.main.activity_change_group_lord.*

class GroupChangeLordActivity : BaseWhiteStatusActivity(), MessageDeleteListener {

    // Holds the unfiltered, sorted member list from the last successful load. Searches filter it
    // and resets restore it, while the adapter holds whatever is shown now.
    private val availableMembers: MutableList<MutableMap<String, Any>> by lazy {
        mutableListOf()
    }
    var adapter: GroupMembersChangeLordAdapter? = null
    lateinit var groupId: String

    // True while the adapter shows a filtered subset. An empty search or a cancel restores the
    // full list only when this flag is set.
    private var searching: Boolean = false

    override fun getLayoutId(): Int = R.layout.activity_change_group_lord

    val presenter by lazy { ChangeLordViewModel() }

    // Runs during construction, so the presenter is attached before any lifecycle callback.
    // onDestroy detaches it.
    init {
        presenter.attachView(this)
    }

    // Handles the member-list reply. On "0000", sortByIdentity reorders groups in place, so
    // availableMembers and the adapter's copy share one order. For example, identities [2, 1, 0]
    // come out as the identity-1 row, then the identity-2 row.
    override fun onMessageCreated(data: RequestParams) {
        when (data.code) {
            "0000" -> {
                val groups = data.getMapList() as MutableList<MutableMap<String, Any>>
                // An empty list shows the empty state and leaves availableMembers and the adapter
                // as they were.
                if (groups.isEmpty()) {
                    statusView?.showEmpty()
                } else {
                    statusView?.showContent()
                    val adapter = this.adapter
                    // The first load builds the adapter, layout manager and decoration once. Later
                    // loads only swap the data, so the decoration is never added twice.
                    if (adapter == null) {
                        availableMembers.clear()
                        availableMembers.addAll(groups.sortByIdentity())
                        // The adapter gets its own copy of the sorted groups, separate from
                        // availableMembers.
                        this.adapter = GroupMembersChangeLordAdapter(groups.toMutableList()).apply {
                            addChildClickViewIds(R.id.tvRemoveMember)
                            // Taps on tvRemoveMember inside a row go to ViewEventListener, bound
                            // to this activity.
                            setOnItemChildClickListener(ViewEventListener(this@GroupChangeLordActivity))
                        }
                        rcv.layoutManager = LinearLayoutManager(this)
                        val dimen = getDimenPixelSize(R.dimen.px_20)
                        rcv.addItemDecoration(LinearItemDecoration(dimen))
                        rcv.adapter = this.adapter
                    } else {
                        availableMembers.clear()
                        availableMembers.addAll(groups.sortByIdentity())
                        adapter.setList(groups)
                    }
                }
            }
            "0003" -> {
                reLogin()
                statusView?.showError()
            }
            else -> {
                ToastUtils.showShort(data.message)
                statusView?.showError()
            }
        }
    }

    // Handles the owner-transfer reply. On success, GroupLordChangeEvent(0, groupId) is sent and
    // the screen closes. Other codes leave it open.
    override fun onMessageRemoved(data: RequestParams) {
        when (data.code) {
            "0000" -> {
                ToastUtils.showShort("群主转让成功！")
                GroupLordChangeEvent(0, groupId).sendEvent()
                finish()
            }
            "0003" -> {
                reLogin()
            }
            else -> {
                ToastUtils.showShort(data.message)
            }
        }
    }

    override fun initData() {
        // A missing extra becomes an empty string, which closes the screen at once.
        groupId = intent?.getStringExtra("groupId") ?: ""
        if (groupId.isEmpty()) {
            ToastUtils.showShort("进入异常！")
            finish()
            return
        }
        // Only a caller that passes isGroupLeader as true may stay; a missing flag counts as
        // false.
        val isLord = intent?.getBooleanExtra("isGroupLeader", false) ?: false
        if (!isLord) {
            ToastUtils.showShort("您非本群群主，无法进行此操作!")
            finish()
            return
        }
    }

    override fun initView() {
        title_view.setTitle("选择新群主")
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun initListener() {
        super.initListener()
        // The cancel button is visible only while the box has text.
        edt_input?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {
                tv_cancel_search?.setVisible(!s.isNullOrEmpty())
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // Filtering runs only on the keyboard's search action; typing alone does not filter.
        edt_input?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideSoftInput(edt_input)
                searchMembers(this)
                return@setOnEditorActionListener true
            }
            false
        }
        tv_cancel_search.setOnClickBlock {
            edt_input.setText("")
            // Cancelling restores the full list right away, even inside the 800 ms window.
            if (searching) {
                searching = false
                adapter?.setList(availableMembers)
            }
            // This is still called with empty text, so the shared click time is updated, but no
            // filtering happens.
            searchMembers(this)
        }
    }

    override fun loadData() {
        val presenter = presenter
        // The request carries the stored token and groupId, and is signed into a form body below.
        val params = RequestParams(null)
        // attach the saved login token under "token"
        MmkvStringReader.readInto(
            "userLoginInfoFile",
            "userToken",
            "",
            "mmkvWithID(USER_LOGIN_FI\u2026codeString(KEY_TOKEN, \"\")",
            params,
            "token"
        )
        params.put("groupId", groupId)
        presenter.checkViewAttached()
        presenter.view?.showLoading("请求中...", LoadStatus.LAYOUT)
        val requestBody = params.buildSignedForm()
        // RxJava subscribe: ViewUpdateConsumer takes the result and SwitchConsumer takes an error,
        // both bound to the presenter.
        val disposable = SchedulerUtil.applySchedulers(
            ApiServiceHolder.service.getGroupMemberList(requestBody),
            "RetrofitManager.service.\u2026chedulerUtils.ioToMain())"
        ).subscribe(ViewUpdateConsumer(presenter), SwitchConsumer(presenter))
        presenter.addSubscription(disposable)
    }

    // Reorders the receiver in place and returns it. Identity-1 rows come first, then every other
    // identity, each group keeping its order. A missing groupIdentity counts as 2. For example,
    // [A:2, B:0, C:1, D:3] becomes [C, A, D].
    private fun MutableList<MutableMap<String, Any>>.sortByIdentity(): MutableList<MutableMap<String, Any>> {
        val manager = mutableListOf<MutableMap<String, Any>>()
        val common = mutableListOf<MutableMap<String, Any>>()
        // identity 0 is left out; identity 1 comes before all others
        forEach {
            val role = it.getValueOrDefault("groupIdentity", 2)
            when (role) {
                1 -> manager.add(it)
                0 -> {}
                else -> common.add(it)
            }
        }
        clear()
        addAll(manager)
        addAll(common)
        return this
    }

    companion object {
        const val NO_FLAG = 0
        /**
         * Keeps the availableMembers rows whose nickName contains the input (case-sensitive) and
         * shows them as a new list. Nothing happens before the first load has created the adapter.
         */
        private fun searchMembers(context: GroupChangeLordActivity) {
            val cpAdapter = context.adapter ?: return
            // ignore searches fired within 800 ms of the previous one
            val curTime = System.currentTimeMillis()
            // ClickGuard.lastClickTime is shared state, and it is updated even when this call is
            // then dropped. So taps that keep coming less than 800 ms apart are all ignored after
            // the first.
            val dTime = curTime - ClickGuard.lastClickTime
            ClickGuard.lastClickTime = curTime
            if (dTime < 800) return
            val input = EditTextUtils.getText(context.edt_input)
            // Empty input restores the full list only if a filtered list was showing.
            if (input.isEmpty()) {
                if (context.searching) {
                    context.searching = false
                    cpAdapter.setList(context.availableMembers)
                }
                return
            }
            context.searching = true
            val searchedResults = mutableListOf<MutableMap<String, Any>>()
            context.availableMembers.forEach {
                // A row without nickName yields an empty string, which cannot contain the
                // non-empty input here, so that row is left out.
                val nickName = it.getValueOrDefault("nickName", "")
                if (nickName.contains(input)) {
                    searchedResults.add(it)
                }
            }
            cpAdapter.setList(searchedResults)
        }
    }

}
