package mvp

import app.chat.callback.MessageEventListener
import app.presenter2.BasePresenter
import app.rx.ApiService
import app.rx.ApiServiceHolder

/**
 * 群资料与设置页（GroupDetailAndSettingActivity）的 presenter：群资料、修改群信息、我在本群的
 * 昵称、退出与解散群的请求都挂在它上面，结果交给 [MessageEventListener]。
 */
class ContentPresenter : BasePresenter<MessageEventListener>() {
    /** 请求用的接口，第一次用到时取得。 */
    val model: ApiService by lazy { ApiServiceHolder.service }
}
