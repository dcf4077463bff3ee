package com.telriro.teacher.utils.okhttp.builder

/**
 * 其他方法（PUT、DELETE、PATCH）的请求
 */
class OtherRequestBuilder(method: String) : OkHttpRequestBuilder(method)
