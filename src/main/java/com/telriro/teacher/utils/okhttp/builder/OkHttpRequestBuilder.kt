/*
 * Collects one request's address, tag and parameters through chained calls that each return this
 * builder; build() passes them, with the method fixed by the subclass, to a new RequestCall.
 */
package com.telriro.teacher.utils.okhttp.builder

import com.telriro.teacher.utils.okhttp.request.OkHttpRequest
import com.telriro.teacher.utils.okhttp.request.RequestCall

/**
 * 请求的构建：地址、标记与参数
 */
abstract class OkHttpRequestBuilder(private val method: String) {
    private var url: String? = null
    private var tag: Any? = null
    /**
     * Keeps parameters in the order they were added; adding a key again replaces its value but
     * keeps its first position.
     */
    private val params = LinkedHashMap<String, String>()

    fun url(url: String?): OkHttpRequestBuilder {
        this.url = url
        return this
    }

    /** 请求的标记，可按标记取消 */
    fun tag(tag: Any?): OkHttpRequestBuilder {
        this.tag = tag
        return this
    }

    fun addParams(key: String, value: String): OkHttpRequestBuilder {
        params[key] = value
        return this
    }

    fun build(): RequestCall = RequestCall(OkHttpRequest(method, url, tag, params))
}
