// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): the SDK's entry point, on the in-memory IMService.
package com.tencent.imsdk.v2

import android.content.Context

/**
 * Entry point of the SDK: start, log in and out, leave a group, own profile, and the managers.
 */
class V2TIMManager private constructor() {
    private var initialized = false
    private val sdkListeners = mutableListOf<V2TIMSDKListener>()

    /** The logged-in user, or null. */
    val loginUser: String?
        get() = IMService.loginUser

    /** One of V2TIM_STATUS_LOGINED and V2TIM_STATUS_LOGOUT. */
    val loginStatus: Int
        get() = if (IMService.loginUser != null) V2TIM_STATUS_LOGINED else V2TIM_STATUS_LOGOUT

    /**
     * Starts the SDK and connects; [listener] hears connecting and connected at once, as the
     * in-memory service is always there.
     */
    fun initSDK(context: Context, sdkAppID: Int, config: V2TIMSDKConfig?, listener: V2TIMSDKListener?): Boolean {
        initialized = true
        if (listener != null) sdkListeners += listener
        sdkListeners.forEach { it.onConnecting() }
        sdkListeners.forEach { it.onConnectSuccess() }
        return true
    }

    /** Logs [userID] in; the in-memory service takes any [userSig]. */
    fun login(userID: String?, userSig: String?, callback: V2TIMCallback?) {
        when {
            !initialized -> callback?.onError(IMService.ERR_SDK_NOT_INITIALIZED, "sdk not initialized")
            userID.isNullOrEmpty() -> callback?.onError(IMService.ERR_INVALID_PARAMETERS, "userID is empty")
            else -> {
                IMService.login(userID)
                callback?.onSuccess()
            }
        }
    }

    /** Logs the user out. */
    fun logout(callback: V2TIMCallback?) {
        IMService.loginUser = null
        callback?.onSuccess()
    }

    /** The logged-in user leaves a group; the owner can't. */
    fun quitGroup(groupID: String?, callback: V2TIMCallback?) {
        val me = IMService.loginUser ?: return notLoggedIn(callback)
        val code = if (groupID.isNullOrEmpty()) IMService.ERR_INVALID_PARAMETERS else IMService.quit(me, groupID)
        result(code, callback)
    }

    /** Sets the logged-in user's nickname and avatar. */
    fun setSelfInfo(info: V2TIMUserFullInfo, callback: V2TIMCallback?) {
        val me = IMService.loginUser ?: return notLoggedIn(callback)
        IMService.setSelfInfo(me, info)
        callback?.onSuccess()
    }

    companion object {
        const val V2TIM_STATUS_LOGINED = 1
        const val V2TIM_STATUS_LOGINING = 2
        const val V2TIM_STATUS_LOGOUT = 3

        private val instance = V2TIMManager()

        @JvmStatic
        fun getInstance(): V2TIMManager = instance

        @JvmStatic
        fun getMessageManager(): V2TIMMessageManager = V2TIMMessageManager.instance

        @JvmStatic
        fun getConversationManager(): V2TIMConversationManager = V2TIMConversationManager.instance

        @JvmStatic
        fun getGroupManager(): V2TIMGroupManager = V2TIMGroupManager.instance

        @JvmStatic
        fun getFriendshipManager(): V2TIMFriendshipManager = V2TIMFriendshipManager.instance

        @JvmStatic
        fun getOfflinePushManager(): V2TIMOfflinePushManager = V2TIMOfflinePushManager.instance

        /** Reports that nobody is logged in. */
        internal fun notLoggedIn(callback: V2TIMCallback?) = callback?.onError(IMService.ERR_SDK_NOT_LOGGED_IN, "not logged in") ?: Unit

        /** Reports that nobody is logged in. */
        internal fun notLoggedIn(callback: V2TIMValueCallback<Nothing>?) = callback?.onError(IMService.ERR_SDK_NOT_LOGGED_IN, "not logged in") ?: Unit

        /** Reports an IMService result code: 0 is success. */
        internal fun result(code: Int, callback: V2TIMCallback?) {
            if (code == 0) callback?.onSuccess() else callback?.onError(code, errorText(code))
        }

        internal fun errorText(code: Int) = when (code) {
            IMService.ERR_SDK_NOT_LOGGED_IN -> "not logged in"
            IMService.ERR_INVALID_PARAMETERS -> "invalid parameters"
            IMService.ERR_PERMISSION_DENIED -> "permission denied"
            IMService.ERR_OWNER_CANNOT_QUIT -> "the owner can't quit the group"
            IMService.ERR_GROUP_NOT_FOUND -> "group not found"
            IMService.ERR_MEMBER_MUTED -> "member is muted"
            else -> "error $code"
        }
    }
}
