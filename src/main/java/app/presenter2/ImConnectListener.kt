/*
 * Logs the IM SDK's connection states: connecting, success and failure; the failure's code and
 * error text are not logged.
 */
package app.presenter2

import com.blankj.utilcode.util.LogUtils
import com.tencent.imsdk.v2.V2TIMSDKListener

/**
 * 腾讯IM连接监听器
 */
class ImConnectListener() : V2TIMSDKListener() {
    override fun onConnecting() {
        LogUtils.d("正在连接到腾讯云服务器")
    }

    override fun onConnectFailed(code: Int, error: String) {
        LogUtils.d("连接腾讯云服务器失败")
    }

    override fun onConnectSuccess() {
        LogUtils.d("已经成功连接到腾讯云服务器")
    }
}
