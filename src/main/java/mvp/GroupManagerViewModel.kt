package mvp

import app.chat.callback.MessageSendListener
import app.presenter2.BasePresenter
import app.rx.ApiService
import app.rx.ApiServiceHolder

/**
 * 设置管理员页（GroupManagerSettingActivity）的 presenter：群成员列表交给
 * [MessageSendListener.onMessageStarted]，设置或取消管理员的结果交给 onMessageProgress。
 */
class GroupManagerViewModel : BasePresenter<MessageSendListener>() {
    /** 请求用的接口，第一次用到时取得。 */
    val model: ApiService by lazy { ApiServiceHolder.service }
}
