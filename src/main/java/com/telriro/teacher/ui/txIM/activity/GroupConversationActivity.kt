/*
 * Runs a group chat screen on the chat layout. initData reads the group id, title and conversation
 * id from the intent. initView wires the layout to a GroupChatPresenter and a GroupInfo built from
 * those values, then asks the conversation manager for the conversation through DraftLoadCallback.
 * Group details are fetched through GroupInfoCallback in loadData, and again on resume after
 * member changes. EventBus handlers close the screen, rename it or mark it for refresh, and
 * groupTitle with memberCount feed the title through refreshTitle.
 */
package com.telriro.teacher.ui.txIM.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.annotation.BindEventBus
import app.callback.ActivityRoute
import app.chat.callback2.ChatItemClickListener
import app.chat.callback2.DraftLoadCallback
import app.chat.callback2.GroupInfoCallback
import app.classmanager.callback.ViewActionHandler
import app.dialog3.IntentFactory
import app.util2.getDimenPixelSize
import app.util2.setOnClickBlock
import app.util2.setViewSize
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.event.GroupDestroyEvent
import com.telriro.teacher.base.event.GroupMembersChangeEvent
import com.telriro.teacher.base.event.GroupNameChangeEvent
import com.telriro.teacher.base.event.TIMMessageClickEvent
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.qcloud.tuikit.tuichat.bean.GroupInfo
import com.tencent.qcloud.tuikit.tuichat.presenter.GroupChatPresenter
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageRecyclerView
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatUtils
import kotlinx.android.synthetic.main.activity_group_conversation.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@ActivityRoute
class GroupConversationActivity : BaseConversationActivity() {

    var groupTitle: String? = null
    private var needRefresh: Boolean = false
    /**
     * -1 means the count is unknown; refreshTitle then shows the name alone.
     */
    var memberCount: Int = -1
    var groupInfo: GroupInfo? = null

    /**
     * Does nothing while groupTitle is null. For example, title "Class A" and memberCount 12 give
     * "Class A（12）" in tv_title.
     */
    fun refreshTitle() {
        groupTitle?.let {
            title_view.setTitle(it)
            if (memberCount != -1) {
                title_view.findViewById<TextView>(R.id.tv_title)?.append("（$memberCount）")
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: GroupDestroyEvent?) {
        // Only type 0 closes the screen; other types and a null event are ignored.
        when (event?.type) {
            0 -> finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: GroupNameChangeEvent?) {
        when (event?.type) {
            0 -> {
                groupTitle = event.groupName
                refreshTitle()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: GroupMembersChangeEvent?) {
        if (event != null) {
            // Only marks the data stale. The fetch waits for onResume, so several changes cost one
            // request.
            needRefresh = true
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: TIMMessageClickEvent?) {
        // Only group messages open the message menu.
        if (event?.message?.isGroup == true) {
            showMessageMenu(event.message, true)
        }
    }

    /**
     * Maps "groupId" to conversationId and "conversationID" to conversationName. A missing group
     * id closes the screen.
     */
    override fun initData() {
        intent?.let {
            groupTitle = it.getStringExtra("title")
            conversationId = it.getStringExtra("groupId")
            conversationName = it.getStringExtra("conversationID")
            it.getBooleanExtra("isFromNotification", false)
        }
        if (conversationId.isNullOrEmpty()) {
            ToastUtils.showShort("群组会话加载失败!")
            finish()
            return
        }
        // Builds a fallback name: for example, id 123 gives "group_123". initView later replaces
        // conversationName with the TUIChatUtils value.
        if (conversationName.isNullOrEmpty()) {
            if (conversationId.isNullOrEmpty()) return
            conversationName = String.format("group_%s", conversationId)
        }
    }

    override fun initView() {
        super.initView()
        refreshTitle()
        val imageView = ImageView(this)
        imageView.setImageResource(R.drawable.ic_more_point)
        rl_btn.setPadding(0, 0, 0, 0)
        rl_btn.addView(imageView)
        val dimensionPixelSize = getDimenPixelSize(R.dimen.px_30)
        imageView.setViewSize(dimensionPixelSize, dimensionPixelSize)
        rl_btn.setOnClickBlock {
            val groupId = conversationId ?: ""
            val intent = Intent(this@GroupConversationActivity, GroupDetailAndSettingActivity::class.java)
            intent.putExtra("groupId", groupId)
            startActivity(intent)
        }
        // The layout starts with defaults and then takes the presenter. The presenter and the
        // layout share one GroupInfo object, with type 2 and id conversationId.
        chat_layout.initDefault()
        groupInfo = GroupInfo().apply {
            chatName = groupTitle
            type = 2
            id = conversationId
        }
        val groupChatPresenter = GroupChatPresenter()
        groupChatPresenter.initListener()
        chat_layout.setPresenter(groupChatPresenter)
        groupChatPresenter.setGroupInfo(groupInfo)
        chat_layout.setChatInfo(groupInfo)
        setChatView(chat_layout)
        val messageLayout: MessageRecyclerView? = chat_layout.messageLayout
        // Left-side names are visible. Right-side names are INVISIBLE, which hides them but keeps
        // their space.
        messageLayout?.setLeftNameVisibility(View.VISIBLE)
        messageLayout?.setRightNameVisibility(View.INVISIBLE)
        messageLayout?.setOnItemClickListener(ChatItemClickListener(this))
        chat_layout.inputLayout.setStartActivityListener(ViewActionHandler(this))
        // Overwrites the value from initData. An empty result skips the conversation lookup.
        conversationName = TUIChatUtils.getConversationIdByUserId(conversationId, true)
        if (TextUtils.isEmpty(conversationName)) {
            return
        }
        V2TIMManager.getConversationManager()
            .getConversation(conversationName, DraftLoadCallback(this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only this request and result code pair with data. Without user_id_select nothing
        // is inserted; otherwise the id and name card go to the input as one-element lists.
        if (requestCode == 1 && resultCode == 3 && data != null) {
            val id = data.getStringExtra("user_id_select") ?: return
            val cardName = data.getStringExtra("user_namecard_select")
            chat_layout.inputLayout.updateInputText(arrayListOf(cardName), arrayListOf(id))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // exitChat runs after the base class teardown.
        chat_layout.exitChat()
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before the request, so each batch of member-change events triggers
        // one fetch.
        if (needRefresh) {
            needRefresh = false
            V2TIMManager.getGroupManager()?.getGroupsInfo(
                listOf(conversationId),
                GroupInfoCallback(this)
            )
        }
    }

    override fun loadData() {
        // First fetch of group info; onResume repeats it only after a member change.
        V2TIMManager.getGroupManager()?.getGroupsInfo(
            listOf(conversationId),
            GroupInfoCallback(this)
        )
    }

    override fun getLayoutId(): Int = R.layout.activity_group_conversation

    companion object Launcher {
        fun start(
            context: Context?,
            groupId: String?,
            title: String?,
            conversationId: String? = null
        ) {
            // A null context makes this a no-op.
            context ?: return
            val intent = IntentFactory.create(context, GroupConversationActivity::class.java, "groupId", groupId)
            intent.putExtra("title", title)
            // conversationID is added only when non-empty; otherwise initData builds its own name.
            if (conversationId?.isNotEmpty() == true) {
                intent.putExtra("conversationID", conversationId)
            }
            context.startActivity(intent)
        }
    }

}
