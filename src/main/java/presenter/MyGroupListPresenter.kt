package presenter

import app.chat.callback.MessageFlagListener
import app.presenter2.BasePresenter

/**
 * 我的群页（MyGroupListActivity）的 presenter：群列表交给 [MessageFlagListener.onMessageFlagged]。
 */
class MyGroupListPresenter : BasePresenter<MessageFlagListener>()
