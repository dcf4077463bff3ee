/*
 * Wraps an OkHttpRequest: execute takes the shared client from OkHttpUtils, or a copy when
 * connTimeOut set a timeout, creates the OkHttp call, keeps it in call and hands itself with the
 * callback to OkHttpUtils.execute.
 */
package com.telriro.teacher.utils.okhttp.request

import com.telriro.teacher.utils.okhttp.OkHttpUtils
import com.telriro.teacher.utils.okhttp.callback.Callback
import okhttp3.Call
import java.util.concurrent.TimeUnit

/**
 * 可执行、可取消的请求
 */
class RequestCall(val okHttpRequest: OkHttpRequest) {
    /** 执行后的 OkHttp 调用 */
    var call: Call? = null
    /**
     * 0 means no per-request timeout; only a value above 0 replaces the connect, read and write
     * timeouts.
     */
    private var timeOut = 0L

    /**
     * 本次请求的超时（毫秒），不设置时用客户端的超时
     */
    fun connTimeOut(ms: Long): RequestCall {
        timeOut = ms
        return this
    }

    /**
     * 异步执行，结果交给 [callback]
     */
    fun execute(callback: Callback<*>?) {
        val utils = OkHttpUtils.getInstance()!!
        var client = utils.okHttpClient!!
        if (timeOut > 0) {
            client = client.newBuilder()
                .connectTimeout(timeOut, TimeUnit.MILLISECONDS)
                .readTimeout(timeOut, TimeUnit.MILLISECONDS)
                .writeTimeout(timeOut, TimeUnit.MILLISECONDS)
                .build()
        }
        call = client.newCall(okHttpRequest.toRequest())
        utils.execute(this, callback)
    }

    fun cancel() {
        // Does nothing before execute, while call is still null.
        call?.cancel()
    }

    companion object {
        /**
         * 以 [callback] 执行 [call]
         */
        fun deliverCallback(callback: Callback<Any?>, call: RequestCall) {
            call.execute(callback)
        }
    }
}
