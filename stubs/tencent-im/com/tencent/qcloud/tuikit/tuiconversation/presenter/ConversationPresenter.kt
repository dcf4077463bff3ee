// Stand-in for TUIKit's TUIConversation (com.tencent.qcloud.tuikit.tuiconversation): loads and changes the conversation list.
package com.tencent.qcloud.tuikit.tuiconversation.presenter

import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMConversationListener
import com.tencent.imsdk.v2.V2TIMConversationResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageParser
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo
import com.tencent.qcloud.tuikit.tuiconversation.ui.view.ConversationListAdapter

/**
 * The logged-in user's conversations: loads them into the list's adapter, reloads them when they
 * change, deletes and pins them.
 */
class ConversationPresenter {
    internal var adapter: ConversationListAdapter? = null

    private val conversationListener = object : V2TIMConversationListener() {
        override fun onConversationChanged(conversationList: MutableList<V2TIMConversation>?) {
            loadConversation(0)
        }
    }

    /** Reloads the list whenever the conversations change. */
    fun setConversationListener() {
        V2TIMManager.getConversationManager().addConversationListener(conversationListener)
    }

    /** Loads the conversations from position [nextSeq] (0: the whole list anew). */
    internal fun loadConversation(nextSeq: Long) {
        V2TIMManager.getConversationManager().getConversationList(nextSeq, Int.MAX_VALUE, object : V2TIMValueCallback<V2TIMConversationResult> {
            override fun onSuccess(t: V2TIMConversationResult) {
                val infos = t.conversationList.map(::toInfo)
                if (nextSeq == 0L) adapter?.setDataProvider(infos) else adapter?.addData(infos)
            }

            override fun onError(code: Int, desc: String?) {}
        })
    }

    internal fun deleteConversation(info: ConversationInfo) {
        V2TIMManager.getConversationManager().deleteConversation(info.conversationId, null)
    }

    /** Pins the conversation when it isn't, unpins it when it is. */
    internal fun setConversationTop(info: ConversationInfo, callback: V2TIMCallback?) {
        V2TIMManager.getConversationManager().pinConversation(info.conversationId, !info.isTop, callback)
    }

    private fun toInfo(conversation: V2TIMConversation) = ConversationInfo().apply {
        isGroup = conversation.type == V2TIMConversation.V2TIM_GROUP
        id = if (isGroup) conversation.groupID else conversation.userID
        conversationId = conversation.conversationID
        title = conversation.showName
        isTop = conversation.isPinned
        lastMessageText = conversation.lastMessage?.let {
            if (it.status == V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED) "撤回了一条消息"
            else ChatMessageParser.parseMessage(it).extra?.toString()
        } ?: ""
        lastMessageTime = maxOf(conversation.lastMessage?.timestamp ?: 0, conversation.draftTimestamp)
        draftText = conversation.draftText
        unRead = conversation.unreadCount
    }
}
