// Stand-in for TUIKit's TUIChat (com.tencent.qcloud.tuikit.tuichat): loads, sends and follows the messages of one chat.
package com.tencent.qcloud.tuikit.tuichat.presenter

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo
import com.tencent.qcloud.tuikit.tuichat.bean.ReplyPreviewBean
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageAdapter
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageParser
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatUtils

/**
 * The messages of the chat with [chatInfo]: loads them into the chat's adapter, sends new ones,
 * adds the ones that come in, redraws revoked ones, marks them read and keeps the draft.
 */
open class ChatPresenter {
    var chatInfo: ChatInfo? = null
    internal var adapter: MessageAdapter? = null

    private val messageListener = object : V2TIMAdvancedMsgListener() {
        override fun onRecvNewMessage(msg: V2TIMMessage?) {
            if (msg != null && isOfThisChat(msg)) {
                adapter?.addMessage(ChatMessageParser.parseMessage(msg))
                markRead()
            }
        }

        override fun onRecvMessageRevoked(msgID: String?) {
            adapter?.refreshMessage(msgID)
        }
    }

    private val isGroup: Boolean get() = chatInfo?.type == ChatInfo.TYPE_GROUP

    /** Starts following this chat's new and revoked messages. */
    fun initListener() {
        V2TIMManager.getMessageManager().addAdvancedMsgListener(messageListener)
    }

    private fun isOfThisChat(msg: V2TIMMessage): Boolean {
        val id = chatInfo?.id ?: return false
        return if (isGroup) msg.groupID == id else msg.groupID.isEmpty() && msg.userID == id
    }

    /** Shows all the chat's messages, oldest first, and marks them read. */
    internal fun loadMessages() {
        val id = chatInfo?.id ?: return
        val callback = object : V2TIMValueCallback<MutableList<V2TIMMessage>> {
            override fun onSuccess(t: MutableList<V2TIMMessage>) {
                adapter?.setMessages(t.reversed().map { ChatMessageParser.parseMessage(it) })
                markRead()
            }

            override fun onError(code: Int, desc: String?) {}
        }
        val manager = V2TIMManager.getMessageManager()
        if (isGroup) manager.getGroupHistoryMessageList(id, Int.MAX_VALUE, null, callback)
        else manager.getC2CHistoryMessageList(id, Int.MAX_VALUE, null, callback)
    }

    /** Sends [text], @-mentioning [atUserIDs] in a group and quoting [reply] when given. */
    internal fun sendTextMessage(text: String, atUserIDs: List<String>, reply: ReplyPreviewBean?) {
        val manager = V2TIMManager.getMessageManager()
        val message = if (isGroup && atUserIDs.isNotEmpty()) manager.createTextAtMessage(text, atUserIDs) else manager.createTextMessage(text)
        if (reply != null) message.cloudCustomData = reply.toCloudCustomData()
        sendMessage(message)
    }

    /** Sends [message] into this chat and shows it, marked when sending failed. */
    internal fun sendMessage(message: V2TIMMessage) {
        val id = chatInfo?.id ?: return
        val callback = object : V2TIMValueCallback<V2TIMMessage> {
            override fun onSuccess(t: V2TIMMessage) {
                adapter?.addMessage(ChatMessageParser.parseMessage(t))
            }

            override fun onError(code: Int, desc: String?) {
                adapter?.addMessage(ChatMessageParser.parseMessage(message))
            }
        }
        V2TIMManager.getMessageManager().sendMessage(message, if (isGroup) null else id, if (isGroup) id else null, callback)
    }

    /** Keeps [text] as the chat's draft; empty text removes it. */
    internal fun saveDraft(text: String) {
        val conversationID = TUIChatUtils.getConversationIdByUserId(chatInfo?.id, isGroup)
        if (conversationID.isEmpty()) return
        V2TIMManager.getConversationManager().setConversationDraft(conversationID, text, null)
    }

    private fun markRead() {
        val id = chatInfo?.id ?: return
        val manager = V2TIMManager.getMessageManager()
        if (isGroup) manager.markGroupMessageAsRead(id, null) else manager.markC2CMessageAsRead(id, null)
    }

    /** Stops following the chat, with its messages read. */
    internal fun exit() {
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(messageListener)
        markRead()
    }
}
