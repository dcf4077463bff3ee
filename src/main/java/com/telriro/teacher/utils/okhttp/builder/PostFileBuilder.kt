package com.telriro.teacher.utils.okhttp.builder

/**
 * POST 请求
 */
class PostFileBuilder : OkHttpRequestBuilder("POST")
