package com.telriro.teacher.utils.okhttp.builder

/**
 * HEAD 请求
 */
class HeadBuilder : OkHttpRequestBuilder("HEAD")
