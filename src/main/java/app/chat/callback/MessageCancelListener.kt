/*
 * BaseView callbacks for a message being canceled, or tagged with a string.
 */
package app.chat.callback

import app.presenter2.BaseView
import t8.RequestParams

interface MessageCancelListener : BaseView {
    fun onMessageCanceled(message:RequestParams)
    fun onMessageTagged(message:RequestParams,tag: String)

}
