package presenter

import app.chat.callback.MessageHideListener
import app.presenter2.BasePresenter
import app.rx.ApiService
import app.rx.ApiServiceHolder

/**
 * 移除群成员页（GroupMembersRemoveListActivity）的 presenter：群成员列表交给
 * [MessageHideListener.onMessageHidden]，移除的结果交给 onMessageReacted。
 */
class LogEditPresenter : BasePresenter<MessageHideListener>() {
    /** 请求用的接口，第一次用到时取得。 */
    val model: ApiService by lazy { ApiServiceHolder.service }
}
