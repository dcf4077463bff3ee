// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): app state for offline push.
package com.tencent.imsdk.v2

/**
 * Tells the service whether the app is in the background, for offline push. The in-memory service
 * pushes nothing, so there is nothing to keep.
 */
class V2TIMOfflinePushManager private constructor() {

    /** The app went to the background with [unreadCount] unread messages. */
    fun doBackground(unreadCount: Int, callback: V2TIMCallback?) {
        callback?.onSuccess()
    }

    internal companion object {
        val instance = V2TIMOfflinePushManager()
    }
}
