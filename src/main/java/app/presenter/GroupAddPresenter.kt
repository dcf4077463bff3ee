package app.presenter

import app.chat.callback.MessageStatusListener
import app.presenter2.BasePresenter

/**
 * 批量添加群成员页（GroupMembersBatchAddActivity）的 presenter：可邀请的成员交给
 * [MessageStatusListener.onMessageAdded]，添加的结果交给 onMessageUpdated。
 */
class GroupAddPresenter : BasePresenter<MessageStatusListener>()
