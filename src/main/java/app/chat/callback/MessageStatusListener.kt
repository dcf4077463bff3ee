/*
 * BaseView callbacks for a message being added, and for one being updated.
 */
package app.chat.callback

import app.presenter2.BaseView
import t8.RequestParams

interface MessageStatusListener : BaseView {
    fun onMessageAdded(message:RequestParams)
    fun onMessageUpdated(message:RequestParams)

}
