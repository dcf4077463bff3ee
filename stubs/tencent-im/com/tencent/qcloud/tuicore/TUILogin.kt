// Stand-in for TUIKit's TUICore (com.tencent.qcloud.tuicore): starting the IM SDK and logging in and out.
package com.tencent.qcloud.tuicore

import android.content.Context
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMSDKConfig
import com.tencent.imsdk.v2.V2TIMSDKListener

/**
 * Starts the IM SDK for the TUIKit components and logs the user in and out.
 */
object TUILogin {

    /** Starts the SDK; [listener] hears the connection. */
    @JvmStatic
    fun init(context: Context, sdkAppId: Int, config: V2TIMSDKConfig?, listener: V2TIMSDKListener?): Boolean =
        V2TIMManager.getInstance().initSDK(context, sdkAppId, config, listener)

    /** Logs [userId] in with the signature the app's server gave out. */
    @JvmStatic
    fun login(userId: String, userSig: String, callback: V2TIMCallback?) {
        V2TIMManager.getInstance().login(userId, userSig, callback)
    }

    @JvmStatic
    fun logout(callback: V2TIMCallback?) {
        V2TIMManager.getInstance().logout(callback)
    }
}
