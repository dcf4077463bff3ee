/*
 * One-to-one chat screen. initData reads the target user id and the title from the intent.
 * initView then attaches a C2C presenter and a ChatInfo to the layout's ChatView and asks the SDK
 * for the conversation so its draft can load. A read-only mode, decided from the id itself, hides
 * the input bar, the avatars and the names, and swaps the bubble drawables. SharedText.text holds
 * the current conversation id while the screen is resumed and is cleared on pause and on destroy.
 * onNewIntent runs the whole setup again only when the target id changes.
 */
package com.telriro.teacher.ui.txIM.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.view.View
import app.callback.ActivityRoute
import app.chat.callback2.ConversationMessageClickListener
import app.chat.callback2.DraftLoadCallback2
import com.blankj.utilcode.util.LogUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.event.TIMMessageClickEvent
import com.telriro.teacher.view.customView.TitleBackView
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo
import com.tencent.qcloud.tuikit.tuichat.presenter.C2CChatPresenter
import com.tencent.qcloud.tuikit.tuichat.ui.view.ChatView
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatUtils
import app.export.SharedText
import app.dialog3.IntentFactory
import app.notify.isCallCode
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.classmanager.callback.DrawableLoader

/**
 * C2C聊天界面，targetUserId 为聊天对象id
 */
@ActivityRoute
class UserConversationActivity : BaseConversationActivity() {
    override fun getLayoutId(): Int {
        return R.layout.chat_activity
    }

    /**
     * 是否只读，只读时隐藏输入栏
     */
    private var readOnly: Boolean = false

    private var title: String? = null
    override fun initData() {
        conversationId = intent.getStringExtra("targetUserId")
        // Read-only mode depends only on the id, not on an intent extra, so it is worked out again
        // whenever initData runs for a new target.
        readOnly = conversationId.isCallCode()
        title = intent.getStringExtra("title")
        val isFromNotification: Boolean = intent.getBooleanExtra("isFromNotification", false)
        LogUtils.d("targetUserId:${conversationId}")
        // This sets a provisional c2c_ name only when nothing has set one yet and the id is
        // non-empty. initView later overwrites it with the SDK conversation id.
        if (conversationName.isNullOrEmpty()) {
            if (!conversationId.isNullOrEmpty()) {
                conversationName = "c2c_${conversationId}"
            }
        }
    }

    override fun initView() {
        super.initView()
        if (!TextUtils.isEmpty(title)) {
            val titleBarView = findViewById<TitleBackView>(R.id.title_view)
            titleBarView.setTitle(title ?: "")
        }
        // 从布局文件中获取聊天面板组件
        val chatLayout: ChatView = findViewById(R.id.chat_layout)
        chatLayout.initDefault()

        // 通过API设置ChatInfo的参数
        val chatInfo = ChatInfo()
        chatInfo.chatName = "私聊"
        chatInfo.type = ChatInfo.TYPE_C2C
        chatInfo.isTopChat = true
        chatInfo.id = conversationId
        // The presenter gets its listeners and is attached to the view before the same ChatInfo
        // instance is given to both the presenter and the layout.
        var presenter = C2CChatPresenter()
        presenter.initListener()
        chatLayout.setPresenter(presenter)
        presenter.chatInfo = chatInfo
        chatLayout.setChatInfo(chatInfo)
        chatView = chatLayout
        val messageLayout = chatLayout.messageLayout
        if (readOnly) {
            val inputLayout = chatLayout.inputLayout
            inputLayout?.visibility = View.GONE
            messageLayout?.setLeftIconVisibility(View.GONE)
            messageLayout?.setLeftNameVisibility(View.GONE)
            messageLayout?.setRightNameVisibility(View.GONE)
            val leftBubble = DrawableLoader.getDrawable(R.drawable.transparent, null)
            // If a drawable fails to load, an empty BitmapDrawable is used instead, so the bubble
            // is never set to null.
            messageLayout?.leftBubble = leftBubble ?: BitmapDrawable()
            val rightBubble = DrawableLoader.getDrawable(R.drawable.bg_shape_ff8a75_half_0dp, null)
            messageLayout?.rightBubble = rightBubble ?: BitmapDrawable()
        } else {
            messageLayout?.setLeftIconVisibility(View.VISIBLE)
            messageLayout?.setLeftNameVisibility(View.INVISIBLE)
            messageLayout?.setRightNameVisibility(View.INVISIBLE)
        }

        messageLayout?.setOnItemClickListener(ConversationMessageClickListener(this))
        // This replaces the provisional name from initData. The draft lookup runs only when the
        // SDK returns a non-empty conversation id.
        conversationName = TUIChatUtils.getConversationIdByUserId(conversationId, false)
        if (!conversationName.isNullOrEmpty()) {
            V2TIMManager.getConversationManager().getConversation(conversationName, DraftLoadCallback2(this))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: TIMMessageClickEvent?) {
        // A null event is ignored. Of the rest, only group messages open the message menu.
        if (event == null) {
            return
        }
        if (event.message.isGroup) {
            showMessageMenu(event.message, true)
        }
    }

    override fun onPause() {
        super.onPause()
        // Because it is cleared on pause, SharedText names this conversation only while the screen
        // is in the foreground.
        SharedText.text = ""
    }

    override fun onResume() {
        super.onResume()
        val conversationId = conversationId ?: ""
        SharedText.text = conversationId
    }

    override fun onDestroy() {
        super.onDestroy()
        val chatLayout = findViewById<ChatView>(R.id.chat_layout)
        if (chatLayout != null) {
            chatLayout.exitChat()
        }
        SharedText.text = ""
    }

    companion object {
        @JvmStatic
        fun startChat(context: Context?, targetUserId: String?, title: String?) {
            if (context == null) {
                return
            }
            // A null context makes this a no-op. FLAG_ACTIVITY_NEW_TASK allows the call from a
            // context that is not an Activity.
            val intent = IntentFactory.create(context, UserConversationActivity::class.java, "targetUserId", targetUserId)
            intent.putExtra("title", title)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val chatLayout = findViewById<ChatView>(R.id.chat_layout)
        // The current chat is exited only when the new intent targets a different user. The same
        // comparison below decides whether to rebuild, so a repeat intent for the same user
        // changes nothing.
        if (chatLayout != null && !TextUtils.equals(intent.getStringExtra("targetUserId"), conversationId)) {
            chatLayout.exitChat()
        }

        val targetUserId = intent.getStringExtra("targetUserId")
        if (!TextUtils.equals(targetUserId, conversationId)) {
            SharedText.text = targetUserId ?: ""
            // setIntent must come before initData, because initData reads its extras from
            // getIntent. Re-inflating the layout and then calling initData and initView, in that
            // order, binds everything to the new target.
            setIntent(intent)
            setContentView(getLayoutId())
            initData()
            initView()
        }
    }

    override fun loadData() {
    }
}
