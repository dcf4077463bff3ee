/*
 * A single BaseView callback for a message being seen.
 */
package app.chat.callback

import app.presenter2.BaseView
import t8.RequestParams

interface MessageSeenListener : BaseView {
  fun onMessageSeen(message: RequestParams)
}
