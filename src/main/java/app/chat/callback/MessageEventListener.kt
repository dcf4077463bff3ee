package app.chat.callback

import app.presenter2.BaseView
import request.RequestParams

interface MessageEventListener : BaseView {
    fun onMessageSent(message:RequestParams)
    /**
     * Failure carries both a numeric code and a readable reason.
     */
    fun onMessageFailed(message:RequestParams,code: Int,reason: String)
    fun onMessageEdited(message:RequestParams,mewContent: String)
    fun onMessageTimeout(message:RequestParams)

}
