package mvp

import app.chat.callback.MessageLoadListener
import app.presenter2.BasePresenter
import app.rx.ApiService
import app.rx.ApiServiceHolder

/**
 * 群管理页（GroupManageActivity）的 presenter：解散群的结果交给 [MessageLoadListener.onMessageLoaded]。
 */
class GroupManagePresenter : BasePresenter<MessageLoadListener>() {
    /** 请求用的接口，第一次用到时取得。 */
    val model: ApiService by lazy { ApiServiceHolder.service }
}
