package x5

import app.chat.callback.MessageSeenListener
import app.presenter2.BasePresenter

/**
 * 会话列表页（ConversationListFragment）的 presenter：建群的结果交给
 * [MessageSeenListener.onMessageSeen]。
 */
class WordPlayPresenter : BasePresenter<MessageSeenListener>()
