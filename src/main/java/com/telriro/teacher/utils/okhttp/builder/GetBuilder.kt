package com.telriro.teacher.utils.okhttp.builder

/**
 * GET 请求
 */
class GetBuilder : OkHttpRequestBuilder("GET")
