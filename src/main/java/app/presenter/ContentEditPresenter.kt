package app.presenter

import app.chat.callback.MessageCancelListener
import app.presenter2.BasePresenter
import app.rx.ApiService
import app.rx.ApiServiceHolder

/**
 * 群成员资料页（GroupMemberInfoDetailActivity）的 presenter：成员资料交给
 * [MessageCancelListener.onMessageCanceled]，修改群昵称的结果交给 onMessageTagged。
 */
class ContentEditPresenter : BasePresenter<MessageCancelListener>() {
    /** 请求用的接口，第一次用到时取得。 */
    val model: ApiService by lazy { ApiServiceHolder.service }
}
