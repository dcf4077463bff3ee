/*
 * BaseView callbacks for a message's outcomes: success, failure with a code and reason, an edit
 * with new content, and timeout. It also declares hooks to hide the loading prompt and to show an
 * error.
 */
package app.chat.callback

import app.presenter2.BaseView
import t8.RequestParams

interface MessageEventListener : BaseView {
    fun sendSuccess(message:RequestParams)
    fun onMessageFailed(message:RequestParams,code: Int,reason: String)
    fun onMessageEdited(message:RequestParams,mewContent: String)
    fun onMessageTimeout(message:RequestParams)

    /** 请求结束，关掉加载提示。 */
    fun dismissLoading()

    /** 请求出错，提示 [throwable] 对应的文字。 */
    fun showError(throwable: Throwable)

}
