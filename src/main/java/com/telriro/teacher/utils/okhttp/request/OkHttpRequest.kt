/*
 * Holds one request's method, address, tag and parameters; toRequest builds a new OkHttp Request
 * from them on each call.
 */
package com.telriro.teacher.utils.okhttp.request

import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Request

/**
 * 一个请求的内容：GET、HEAD 的参数放在地址中，其余方法的参数以表单发送
 */
class OkHttpRequest(
    private val method: String,
    private val url: String?,
    private val tag: Any?,
    private val params: Map<String, String>,
) {
    /** 回调中传回的请求编号 */
    val id = 0

    /**
     * 生成 OkHttp 的请求
     */
    fun toRequest(): Request {
        val builder = Request.Builder().tag(tag)
        if (method == "GET" || method == "HEAD") {
            // url!! throws on a null address, and HttpUrl.get throws on one it cannot parse.
            val httpUrl = HttpUrl.get(url!!).newBuilder()
            params.forEach { (key, value) -> httpUrl.addQueryParameter(key, value) }
            builder.url(httpUrl.build()).method(method, null)
        } else {
            // A form body is built even when there are no parameters, so every method other than
            // GET and HEAD sends a body.
            val form = FormBody.Builder()
            params.forEach { (key, value) -> form.add(key, value) }
            builder.url(url!!).method(method, form.build())
        }
        return builder.build()
    }
}
