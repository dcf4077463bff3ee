/*
 * Runs the Alipay authV2 call off the main thread, then posts its result to the host handler as a
 * Message with what = 1.
 */
package app.export

import android.os.Message
import com.alipay.sdk.app.AuthTask
import com.blankj.utilcode.util.ThreadUtils

class AlipayAuthTask(
        private val host: AuthContext,
        private val authInfo: String
) : ThreadUtils.SimpleTask<Any?>() {
    /**
     * Failures are dropped, so the handler receives nothing when the task fails.
     */
    override fun onFail(throwable: Throwable?) {}
    override fun doInBackground(): Any {
        val authResult = AuthTask(host.activity).authV2(authInfo, true)
        val msg = Message().apply {
            what = 1
            obj = authResult
        }
        return msg
    }

    override fun onSuccess(result: Any?) {
        val msg = result as Message?
        if (msg != null) host.handler.sendMessage(msg)
    }
}
