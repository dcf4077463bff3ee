package app.presenter2

import com.blankj.utilcode.util.LogUtils as g_2
import com.tencent.imsdk.v2.V2TIMSDKListener

/**
 * 腾讯IM连接监听器
 */
class ImConnectListener() : V2TIMSDKListener() {
    override fun onConnecting() {
        g_2.d("正在连接到腾讯云服务器")
    }

    /**
     * code and error are dropped; only a fixed message is logged.
     */
    override fun onConnectFailed(code: Int, error: String) {
        g_2.d("连接腾讯云服务器失败")
    }

    override fun onConnectSuccess() {
        g_2.d("已经成功连接到腾讯云服务器")
    }
}
