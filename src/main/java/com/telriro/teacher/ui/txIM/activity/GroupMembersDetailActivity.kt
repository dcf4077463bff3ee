/*
 * Shows the members of one group in a five-column grid, followed by optional add and remove tiles
 * that depend on permissions passed in the Intent. loadData and onResume both go through
 * requestMembers, which posts a signed form with the stored token. onMessagePinned handles the
 * member-list response and builds or refreshes the adapter. Two EventBus handlers keep the grid
 * current: a member-change event only sets a flag so the list reloads on the next onResume, while
 * a nickname update is patched into the matching item in place.
 */
package com.telriro.teacher.ui.txIM.activity

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.annotation.BindEventBus
import app.callback.ActivityRoute
import app.chat.callback.MessagePinListener
import app.classmanager.callback.ViewEventListener
import app.consumer.DispatchingConsumer
import app.consumer.LoadSuccessConsumer
import app.data.RequestParams
import app.presenter.GroupMembersPresenter
import app.rx.ApiServiceHolder
import app.helpers.SchedulerUtil
import app.util2.buildSignedForm
import app.util2.getMapList
import app.util2.getValueOrDefault
import app.util2.reLogin
import app.util2.putValue
import app.util2.refreshItem
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.event.GroupMembersChangeEvent
import com.telriro.teacher.base.event.GroupNickNameUpdateEvent
import com.telriro.teacher.ui.txIM.adapter.GroupDetailMemberListAdapter
import com.telriro.teacher.view.customView.TitleBackView
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@ActivityRoute
class GroupMembersDetailActivity : BaseWhiteStatusActivity(), MessagePinListener {
    lateinit var groupId: String

    var adapter: GroupDetailMemberListAdapter? = null
    private var isMemberChanged = false
    /**
     * Both permissions default to false, so without these extras the grid shows members only.
     */
    private var isCanAddMember: Boolean = false
    private var isCanRemoveMember: Boolean = false
    private val presenter by lazy { GroupMembersPresenter() }
    var groupIdentity: Int = 2

    companion object {
        const val TYPE_MEMBER = 0
    }

    init {
        presenter.attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.st_activity_group_members_detail
    }

    override fun initData() {
        // 从 Intent 获取参数
        groupId = intent?.getStringExtra("groupId") ?: ""
        if (groupId.isEmpty()) {
            ToastUtils.showShort("进入异常！")
            finish()
            return
        }
        intent?.let {
            isCanAddMember = it.getBooleanExtra("isCanAddMember", false)
            isCanRemoveMember = it.getBooleanExtra("isCanRemoveMember", false)
        }
        groupIdentity = intent?.getIntExtra("groupIdentity", 2) ?: 2
    }

    override fun initView() {
    }

    override fun onMessagePinned(message: RequestParams) {
        when (message.code) {
            "0000" -> {
                // The parsed list is copied into a mutable list so the action tiles can be
                // appended to it.
                val list: MutableList<Map<String, Any?>> = getMapList(message).toMutableList()
                val memberCount = list.size
                if (isCanAddMember) {
                    // Action tiles are told apart from members by their "type" value, 1 for add
                    // and 2 for remove. They always come after the members, with add before
                    // remove.
                    val addItem = HashMap<String, Any>()
                    addItem["type"] = 1
                    addItem["name"] = "添加"
                    list.add(addItem)
                }
                if (isCanRemoveMember) {
                    val removeItem = HashMap<String, Any>()
                    removeItem["type"] = 2
                    removeItem["name"] = "移除"
                    list.add(removeItem)
                }
                // The list is empty only when there are no members and neither permission is
                // granted. With no members but a permission, the tiles still show and the title
                // reads 群成员（0）.
                if (list.isEmpty()) {
                    statusView?.showEmpty()
                } else {
                    statusView?.showContent()
                    // The count excludes the action tiles. For example, 8 members with both
                    // permissions shows "群成员（8）".
                    findViewById<TitleBackView>(R.id.title_view).setTitle("群成员（${memberCount}）")
                }
                // The grid is set up once on the first successful response. Later responses
                // replace the adapter's list.
                if (adapter == null) {
                    adapter = GroupDetailMemberListAdapter(list).apply {
                        setOnItemClickListener(ViewEventListener(this@GroupMembersDetailActivity))
                    }
                    findViewById<RecyclerView>(R.id.rcv).layoutManager = GridLayoutManager(MyApplication.getAppContext(), 5)
                    findViewById<RecyclerView>(R.id.rcv).adapter = adapter
                } else {
                    adapter?.setList(list)
                }

            }

            "0003" -> this.reLogin()
            else -> {
                ToastUtils.showShort(message.message)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }


    override fun onResume() {
        super.onResume()
        // Member changes are applied only when the screen comes back to the front. Several events
        // received while it was hidden still cause a single reload, because the flag is cleared
        // before requesting.
        if (isMemberChanged) {
            isMemberChanged = false
            requestMembers()
        }
    }


    override fun loadData() {
        requestMembers()
    }

    /**
     * 请求群成员
     */
    fun requestMembers() {
        val params = RequestParams()
        // A missing token is sent as an empty string rather than stopping the request.
        val token: String = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: ""
        params.put("token", token)
        params.put("groupId", groupId)
        presenter.checkViewAttached()
        presenter.view?.showLoading("请求中...", LoadStatus.LAYOUT)
        val requestBody = params.buildSignedForm()
        val disposable = ApiServiceHolder.service.getGroupMemberList(requestBody)
            .compose(SchedulerUtil.ioToMain())
            .subscribe(LoadSuccessConsumer(presenter), DispatchingConsumer(presenter))
        presenter.addSubscription(disposable)
    }

    // 监听成员变更事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: GroupMembersChangeEvent?) {
        if (event != null) {
            isMemberChanged = true
        }
    }

    // 监听群内昵称更新事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: GroupNickNameUpdateEvent?) {
        // Events without a logId are ignored, because items are matched on that key.
        if (event == null || event.logId.isNullOrEmpty()) {
            return
        }
        val newNickName = event.newNickName
        adapter?.data?.let {
            var index = 0
            for (item in it) {
                val map = item as Map<String, Any>
                // Items lacking logId, such as the action tiles, compare as "-1". Only the first
                // matching item is changed before the handler returns.
                if (getValueOrDefault(map, "logId", "-1") == event.logId) {
                    // The new nickname is written into the existing map and only that position is
                    // refreshed, so the grid is neither rebuilt nor fetched again.
                    putValue(map, "nickName", newNickName)
                    adapter?.run {
                        refreshItem(
                            this, index
                        )
                    }
                    return
                }
                // index follows the order of adapter.data and is the position passed to
                // refreshItem.
                index++
            }
        }
    }

}
