// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): the settings given to initSDK.
package com.tencent.imsdk.v2

/**
 * SDK settings. The stand-in writes no log, so [logLevel] is only kept.
 */
class V2TIMSDKConfig {
    /** One of the V2TIM_LOG_* levels. */
    var logLevel: Int = V2TIM_LOG_INFO

    companion object {
        const val V2TIM_LOG_NONE = 0
        const val V2TIM_LOG_DEBUG = 3
        const val V2TIM_LOG_INFO = 4
        const val V2TIM_LOG_WARN = 5
        const val V2TIM_LOG_ERROR = 6
    }
}
