package app.presenter

import app.chat.callback.MessageDeleteListener
import app.presenter2.BasePresenter
import app.rx.ApiService
import app.rx.ApiServiceHolder

/**
 * 转让群主页（GroupChangeLordActivity）的 presenter：群成员列表交给
 * [MessageDeleteListener.onMessageCreated]，转让的结果交给 onMessageRemoved。
 */
class ChangeLordViewModel : BasePresenter<MessageDeleteListener>() {
    /** 请求用的接口，第一次用到时取得。 */
    val model: ApiService by lazy { ApiServiceHolder.service }
}
