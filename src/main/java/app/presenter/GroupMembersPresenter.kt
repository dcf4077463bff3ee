package app.presenter

import app.chat.callback.MessagePinListener
import app.presenter2.BasePresenter

/**
 * 全部群成员页（GroupMembersDetailActivity）的 presenter：群成员列表交给
 * [MessagePinListener.onMessagePinned]。
 */
class GroupMembersPresenter : BasePresenter<MessagePinListener>()
