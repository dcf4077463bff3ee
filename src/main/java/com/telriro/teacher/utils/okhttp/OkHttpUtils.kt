/*
 * Holds one shared OkHttpClient and turns each RequestCall into an asynchronous OkHttp call whose
 * outcome reaches a Callback on the main thread. execute enqueues the call and sorts its result
 * into cancelled, failed or successful. It routes each result to the matching send method, which
 * posts the outcome callback followed by onAfter. The companion gives lazy singleton access and
 * builder factories, and the cancel methods work through the client's dispatcher. After a timeout,
 * the client itself may be replaced, at most once per two minutes, guarded by the instance lock
 * and updateTime.
 */
package com.telriro.teacher.utils.okhttp

import android.os.Handler
import android.os.Looper
import com.telriro.teacher.utils.okhttp.builder.GetBuilder
import com.telriro.teacher.utils.okhttp.builder.HeadBuilder
import com.telriro.teacher.utils.okhttp.builder.OtherRequestBuilder
import com.telriro.teacher.utils.okhttp.builder.PostFileBuilder
import com.telriro.teacher.utils.okhttp.builder.PostFormBuilder
import com.telriro.teacher.utils.okhttp.builder.PostStringBuilder
import com.telriro.teacher.utils.okhttp.callback.Callback
import com.telriro.teacher.utils.okhttp.request.RequestCall
import okhttp3.Call
import app.rx.ApiHosts
import okhttp3.OkHttpClient
import okhttp3.Response
import java.io.IOException
import kotlin.jvm.JvmField

class OkHttpUtils(okHttpClient: OkHttpClient?) {
    /**
     * Volatile, so a client replaced on an OkHttp thread after a timeout is seen by other threads
     * that cancel calls or read it.
     */
    @Volatile
    var okHttpClient = okHttpClient
        private set
    /**
     * Time in ms of the last client replacement; 0 means none, so the first timeout always passes
     * the two-minute check.
     */
    @Volatile
    private var updateTime = 0L

    /**
     * A null argument gets a default client with the ApiHosts interceptor; a given client is kept
     * as is.
     */
    init {
        this.okHttpClient =
            if (okHttpClient == null) OkHttpClient.Builder().addInterceptor(ApiHosts.interceptor).build() else okHttpClient
    }

    companion object {

        const val DEFAULT_MILLISECONDS = 10 * 1000L
        var mInstance: OkHttpUtils? = null

        /**
         * getInstance always passes null, so the singleton built here always gets the default
         * client.
         */
        fun getInstance(): OkHttpUtils? {
            return initClient(null)
        }

        /**
         * The first caller creates the instance under the class lock, and later calls return the
         * same instance.
         */
        private fun initClient(okHttpClient: OkHttpClient?): OkHttpUtils? {
            if (mInstance == null) {
                synchronized(OkHttpUtils::class.java) {
                    if (mInstance == null) {
                        mInstance = OkHttpUtils(okHttpClient)
                    }
                }
            }
            return mInstance
        }

        /**
         * Main-looper handler used by every send method, so all callbacks run on the UI thread.
         */
        @JvmField
        val postMainThread = Handler(Looper.getMainLooper())

        fun get(): GetBuilder {
            return GetBuilder()
        }

        fun post(): PostFormBuilder {
            return PostFormBuilder()
        }

        fun postString(): PostStringBuilder {
            return PostStringBuilder()
        }

        fun postFile(): PostFileBuilder {
            return PostFileBuilder()
        }

        fun head(): HeadBuilder {
            return HeadBuilder()
        }

        fun put(): OtherRequestBuilder {
            return OtherRequestBuilder(OkHttpUtils.METHOD.PUT)
        }

        fun delete(): OtherRequestBuilder {
            return OtherRequestBuilder(OkHttpUtils.METHOD.DELETE)
        }

        fun patch(): OtherRequestBuilder {
            return OtherRequestBuilder(OkHttpUtils.METHOD.PATCH)
        }
    }


    /**
     * Cancels every queued and running call.
     */
    fun cancelAllTask() {
        // Returns quietly when no client exists; otherwise queued calls are cancelled before
        // running ones.
        okHttpClient ?: return
        okHttpClient!!.dispatcher().queuedCalls().forEach { call: Call ->
            call.cancel()
        }
        okHttpClient!!.dispatcher().runningCalls().forEach { call: Call ->
            call.cancel()
        }
    }


    /**
     * Matches by equals against each request's tag, so a request without a tag never matches.
     */
    fun cancelTag(tag: Any) {
        okHttpClient!!.dispatcher().queuedCalls().forEach { call: Call ->
            if (tag == call.request().tag()) {
                call.cancel()
            }
        }

        okHttpClient!!.dispatcher().runningCalls().forEach { call: Call ->
            if (tag == call.request().tag()) {
                call.cancel()
            }
        }

    }

    object METHOD {
        const val HEAD = "HEAD"
        const val DELETE = "DELETE"
        const val PUT = "PUT"
        const val PATCH = "PATCH"
    }

    fun execute(requestCall: RequestCall, callback: Callback<*>?) {
        @Suppress("NAME_SHADOWING")
        val callback: Callback<*> = callback ?: Callback.CALLBACK_DEFAULT
        val id = requestCall.okHttpRequest.id
        requestCall.call!!.enqueue(object : okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) {
                // A cancelled call reports through onCancel, not onError.
                if (call.isCanceled) {
                    sendCancelResultCallback(call, callback, id)
                    return
                }

                @Suppress("SENSELESS_COMPARISON")
                if ("timeout" == e?.localizedMessage) {
                    // 请求超时 , 停止请求
                    call.cancel()
                    // Locking on the instance makes concurrent timeouts read and set updateTime
                    // one at a time, so only the first one in a window rebuilds the client.
                    synchronized(this@OkHttpUtils) {
                    val currentTime = System.currentTimeMillis()
                    // Example: with the last replacement at t=0, a timeout at t=90000 ms is
                    // skipped (90000 ≤ 120000); one at t=130000 ms replaces the client and sets
                    // updateTime.
                    if (currentTime - updateTime > 1000 * 60 * 2) {
                        // Cancelling every call on the old dispatcher sends each in-flight call to
                        // onFailure with isCanceled true, so each one reports onCancel.
                        okHttpClient!!.dispatcher().cancelAll()
                        // 关闭连接池中的空闲连接
                        okHttpClient!!.connectionPool().evictAll()
                        // A new default client with the host interceptor replaces the old one. Any
                        // other custom settings from the client passed in are lost.
                        okHttpClient = OkHttpClient.Builder().addInterceptor(ApiHosts.interceptor).build()
                        updateTime = currentTime
                    }
                    }
                }
                // The timed-out call still reports onError after any reset.
                sendFailResultCallback(call, e, callback, id)
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    if (call.isCanceled) {
                        sendCancelResultCallback(call, callback, id)
                    } else {
                        // A response that validateResponse rejects becomes an IOException carrying
                        // the HTTP code and is reported as an error.
                        if (!callback!!.validateResponse(response, id)) {
                            val exception = IOException("request failed , reponse's code is : ${response.code()}")
                            sendFailResultCallback(call, exception, callback, id)
                            return
                        }
                        val obj = callback.parseNetworkResponse(response, id)
                        // The cast lets the parsed object, whose type is only known to the
                        // callback, be passed to onResponse.
                        sendSuccessResultCallback(obj, callback as Callback<Any>?, id)
                    }
                } catch (e: Exception) {
                    // Any exception from validation, parsing or the send step is reported through
                    // onError.
                    sendFailResultCallback(call, e, callback, id)
                } finally {
                    // Closing the body in finally releases it on every path, including the early
                    // return after a failed validation.
                    response.body()?.close()
                }
            }
        })
    }

    /**************************
     * 对外公布的回调函数不在子线程中
     */

    fun sendFailResultCallback(call: Call?, e: Exception, callback: Callback<*>?, id: Int) {
        callback ?: return
        postMainThread.post {
            callback.onError(call, e, id)
            // onAfter runs in the same posted task right after the outcome callback, once for each
            // result delivered.
            callback.onAfter(id)
        }
    }

    fun sendSuccessResultCallback(any: Any?, callback: Callback<Any>?, id: Int) {
        callback ?: return
        postMainThread.post {
            callback.onResponse(any!!, id)
            callback.onAfter(id)
        }
    }


    fun sendCancelResultCallback(call: Call, callback: Callback<*>?, id: Int) {
        callback ?: return
        postMainThread.post {
            callback.onCancel(call, id)
            callback.onAfter(id)
        }
    }
}
