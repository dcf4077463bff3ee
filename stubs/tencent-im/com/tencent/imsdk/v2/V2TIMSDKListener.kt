// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): the connection listener given to initSDK.
package com.tencent.imsdk.v2

/**
 * Hears the connection to the IM service. The stand-in's service is in memory, so initSDK reports
 * connecting and then connected at once.
 */
abstract class V2TIMSDKListener {
    /** The SDK starts to connect. */
    open fun onConnecting() {}

    /** The SDK is connected. */
    open fun onConnectSuccess() {}

    /** The connection failed with [code] and [error]. */
    open fun onConnectFailed(code: Int, error: String) {}
}
