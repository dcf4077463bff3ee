/*
 * BaseView callbacks for a message being hidden, or reacted to with a string.
 */
package app.chat.callback

import app.presenter2.BaseView
import t8.RequestParams

interface MessageHideListener : BaseView {
    fun onMessageHidden(message:RequestParams)
    fun onMessageReacted(message:RequestParams,reaction: String)

}
