/*
 * BaseView callbacks for a message being created, and for one being removed.
 */
package app.chat.callback

import app.presenter2.BaseView
import t8.RequestParams

interface MessageDeleteListener : BaseView {
    fun onMessageCreated(message:RequestParams)
    fun onMessageRemoved(message:RequestParams)

}
