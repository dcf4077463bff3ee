/*
 * Retrofit decodes RequestParams responses with the AES converter. Returning null for any other
 * type makes Retrofit try the next registered factory.
 */
package app.rx

import okhttp3.ResponseBody
import request.RequestParams
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * 返回类型为 [RequestParams] 的接口，由 [AesResponseConverter] 转换响应。
 */
class ResponseConverterFactory : Converter.Factory() {
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? =
        if (type == RequestParams::class.java) AesResponseConverter() else null
}
