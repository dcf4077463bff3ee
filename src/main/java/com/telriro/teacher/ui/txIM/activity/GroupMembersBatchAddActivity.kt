/*
 * Lists the people who can be invited into one group, lets the user filter them by nickname, and
 * confirms a batch add. The group id and the isNewGroup flag come in as Intent extras and are read
 * in initData. loadData then posts a signed form with the stored login token, and onMessageAdded
 * turns a member-list response into a new or refreshed adapter. Searching swaps the adapter's data
 * between the full memberList and filtered copies without changing memberList itself.
 * onMessageUpdated handles the add result by either opening the group or broadcasting a member
 * change.
 */
package com.telriro.teacher.ui.txIM.activity

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.callback.MessageStatusListener
import app.consumer.LoadResultConsumer
import app.consumer.ShareResultConsumer
import app.data.RequestParams
import app.dialog.ViewEventListener
import app.dialog4.ColorResolver
import app.dialog6.showDoubleToast
import app.export.ClickGuard
import app.helpers.EditTextUtils
import app.presenter.GroupAddPresenter
import app.rx.ApiServiceHolder
import app.helpers.SchedulerUtil
import app.util2.buildSignedForm
import app.util2.getDimenPixelSize
import app.util2.getMapList
import app.util2.getValueOrDefault
import app.util2.reLogin
import app.util2.setOnClickBlock
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.event.GroupMembersChangeEvent
import com.telriro.teacher.ui.txIM.adapter.GroupMemberInviteListAdapter
import com.telriro.teacher.view.LinearItemDecoration
import com.telriro.teacher.view.customView.RTextView
import com.tencent.mmkv.MMKV

class GroupMembersBatchAddActivity : BaseWhiteStatusActivity(), MessageStatusListener {
    /**
     * Set in initData before any request is made. A missing extra becomes an empty string, which
     * closes the screen instead of querying.
     */
    lateinit var groupId: String

    var adapter: GroupMemberInviteListAdapter? = null
    /**
     * Full list from the last successful load, and filters never replace it, so clearing the query
     * can bring every member back. It stays null until the first load, and searches are ignored
     * while it is null.
     */
    private var memberList: List<Map<String, Any?>>? = null
    /**
     * True while the adapter shows a filtered subset. An empty query only restores the full list
     * when this is set, so pressing search on an already empty box does nothing.
     */
    private var searchActive = false
    val presenter by lazy { GroupAddPresenter() }
    /**
     * Defaults to true when the extra is missing. It decides whether a successful add opens the
     * group conversation or only sends GroupMembersChangeEvent.
     */
    private var isNewGroup = true

    companion object {

        fun start(context: Context?, groupId: String, isNewGroup: Boolean) {
            // A null context is ignored and nothing is started.
            context ?: return
            val intent = Intent(context, GroupMembersBatchAddActivity::class.java)
            intent.putExtra("groupId", groupId)
            intent.putExtra("isNewGroup", isNewGroup)
            context.startActivity(intent)
        }

    }

    init {
        // Attached in the initializer so the presenter already has its view when loadData runs. It
        // is detached again in onDestroy.
        presenter.attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.st_activity_group_members_batch_add
    }

    override fun initData() {
        // 从 Intent 获取参数
        groupId = intent?.getStringExtra("groupId") ?: ""
        // An empty id stops here, before isNewGroup is read, and the activity finishes.
        if (groupId.isEmpty()) {
            ToastUtils.showShort("进入异常！")
            finish()
            return
        }
        isNewGroup = intent?.getBooleanExtra("isNewGroup", true) ?: true
    }

    override fun initView() {
        val button = RTextView(this, null)
        button.text = "添加"
        button.textSize = 15f
        button.textColorNormal = ColorResolver.resolve(R.color.myWhite)
        button.applyStyle()
        button.setBackgroundColorNormal(MyApplication.getAppContext().resources.getColor(R.color.lightBlue))
        // The added text view takes its drawable state from the rl_btn container rather than its
        // own, and clicks are handled on rl_btn, not on this view.
        button.isDuplicateParentStateEnabled = true
        findViewById<RelativeLayout>(R.id.rl_btn).addView(button)
        // 设置按钮不可用
        findViewById<RelativeLayout>(R.id.rl_btn).isEnabled = false
    }


    override fun onMessageAdded(message: RequestParams) {
        // A "0000" code carries the list, "0003" sends the user to log in again, and any other
        // code only shows the server message.
        when (message.code) {
            "0000" -> {
                memberList = getMapList(message)
                if (memberList!!.isEmpty()) {
                    statusView?.showEmpty()
                } else {
                    statusView?.showContent()
                }
                // The RecyclerView is configured only on the first successful load. Later loads
                // hand the new list to the existing adapter, so the item decoration is not added a
                // second time.
                if (adapter == null) {
                    adapter = GroupMemberInviteListAdapter(memberList!!).apply {
                        setOnItemClickListener(ViewEventListener(this@GroupMembersBatchAddActivity))
                    }
                    findViewById<RecyclerView>(R.id.rcv).layoutManager = LinearLayoutManager(this)
                    findViewById<RecyclerView>(R.id.rcv).addItemDecoration(
                        LinearItemDecoration(
                            getDimenPixelSize(
                                this, 2131165814
                            )
                        )
                    )
                    findViewById<RecyclerView>(R.id.rcv).adapter = adapter
                } else {
                    adapter?.setList(memberList)
                }
                // The whole list arrives in one response, so no further page is expected.
                refreshLayout?.setNoMoreData(true)
            }

            "0003" -> this.reLogin()
            else -> ToastUtils.showShort(message.message)
        }
    }

    override fun initListener() {
        super.initListener()
        findViewById<EditText>(R.id.edt_input)?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtils.hideSoftInput(findViewById<EditText>(R.id.edt_input))
                    // Before the first load there is nothing to filter. Returning true still
                    // consumes the search action.
                    if (memberList == null || adapter == null) {
                        return true
                    }
                    // 800ms 内重复搜索不处理
                    val currentTime = System.currentTimeMillis()
                    // ClickGuard.lastClickTime is overwritten even when a search is skipped, so
                    // the 800 ms window restarts on every press. For example, with presses at 1000
                    // and 1500 ms the second is skipped, and a third press is skipped until 2300
                    // ms.
                    val isDone = (currentTime - ClickGuard.lastClickTime) >= 800
                    ClickGuard.lastClickTime = currentTime
                    if (isDone) {
                        val query = EditTextUtils.getText(findViewById<EditText>(R.id.edt_input))
                        if (query.isEmpty()) {
                            if (searchActive) {
                                searchActive = false
                                // 清空搜索后按已选列表恢复勾选状态
                                val selectedIds = adapter!!.selectedList.values.toList()
                                for (member in memberList!!) {
                                    for (id in selectedIds) {
                                        if (member["id"] == id) {
                                            (member as HashMap<String, Any>)["isCheck"] = true
                                            break
                                        }
                                        (member as HashMap<String, Any>)["isCheck"] = false
                                    }
                                }
                                adapter?.setNewInstance(memberList as MutableList<Map<String, Any?>>?)
                            }
                        } else {
                            searchActive = true
                            // Filtering is a case-sensitive substring match on nickName, so "Li"
                            // matches "Lily" but not "lily". A member without nickName reads as an
                            // empty string and never matches a non-empty query. The result is a
                            // new list, so memberList keeps every member.
                            val filteredList = memberList?.filter { member ->
                                getValueOrDefault(member, "nickName", "").contains(query)
                            }
                            adapter?.setNewInstance(filteredList as MutableList<Map<String, Any?>>?)
                        }
                    }
                    // Every search action is consumed, even a skipped one. Other editor actions
                    // return false so their default handling still runs.
                    return true
                }
                return false
            }
        })

        findViewById<RelativeLayout>(R.id.rl_btn)?.setOnClickBlock {
            // Nothing is submitted at this point. BatchAddMembersTask, built on this activity, is
            // passed to the submitTips dialog together with the cancel and confirm labels.
            supportFragmentManager.showDoubleToast(
                "submitTips",
                "确定添加选中的成员？", "取消", "确定",
                null, BatchAddMembersTask(this)
            )
        }

    }

    override fun onMessageUpdated(message: RequestParams) {
        when (message.code) {
            "0000" -> {
                ToastUtils.showShort("群成员添加成功!")
                // A newly created group opens its conversation with an empty title. An existing
                // group instead gets a GroupMembersChangeEvent, which GroupMembersDetailActivity
                // turns into a reload on its next resume. In both cases this screen then closes.
                if (isNewGroup) {
                    // 进入群组
                    val intent = Intent(this, GroupConversationActivity::class.java)
                    intent.putExtra("groupId", groupId)
                    intent.putExtra("title", "")
                    startActivity(intent)
                } else {
                    GroupMembersChangeEvent(0).sendEvent()
                }
                finish()
            }
            "0003" -> {
                this.reLogin()
            }

            else -> {
                ToastUtils.showShort(message.message)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun loadData() {
        val params = RequestParams()
        // The token is read from the userLoginInfoFile MMKV store. A missing value is sent as an
        // empty string rather than skipping the request.
        val token: String = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: ""
        params.put("token", token)
        params.put("groupId", groupId)
        presenter.checkViewAttached()
        presenter.view?.showLoading("请求中...", LoadStatus.LAYOUT)
        // The form is built only after every field has been put, so any new parameter has to be
        // added before this call.
        val requestBody = params.buildSignedForm()
        val disposable = ApiServiceHolder.service.getInviteMemberList(requestBody)
            .compose(SchedulerUtil.ioToMain())
            .subscribe(LoadResultConsumer(presenter), ShareResultConsumer(presenter))
        presenter.addSubscription(disposable)
    }

}
