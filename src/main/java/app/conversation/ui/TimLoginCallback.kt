package app.conversation.ui

import com.blankj.utilcode.util.LogUtils as g_2
import com.tencent.imsdk.v2.V2TIMCallback

internal class TimLoginCallback : V2TIMCallback {
    override fun onError(
        code: Int,
        errMsg: String,
    ) {
        // Both outcomes are only logged. On error, the code and message go into the log text.
        g_2.d("登录TIM失败:$code;$errMsg")
    }

    override fun onSuccess() {
        g_2.d("登录TIM成功")
    }
}
