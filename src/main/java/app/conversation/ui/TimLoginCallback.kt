/*
 * Logs the outcome of a TIM login through V2TIMCallback, including the error code and message on
 * failure; nothing else reacts.
 */
package app.conversation.ui

import com.blankj.utilcode.util.LogUtils
import com.tencent.imsdk.v2.V2TIMCallback

internal class TimLoginCallback : V2TIMCallback {
    override fun onError(
        code: Int,
        errMsg: String?,
    ) {
        LogUtils.d("登录TIM失败:$code;$errMsg")
    }

    override fun onSuccess() {
        LogUtils.d("登录TIM成功")
    }
}
