/*
 * BaseView callbacks for a message starting, and for its progress given as a string.
 */
package app.chat.callback

import app.presenter2.BaseView
import t8.RequestParams

interface MessageSendListener : BaseView {
    fun onMessageStarted(message:RequestParams)
    fun onMessageProgress(message:RequestParams,progress: String)
}
