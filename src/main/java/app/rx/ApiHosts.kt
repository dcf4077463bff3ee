/*
 * Request addresses are rewritten here: url swaps the scheme and host for the configured value and
 * keeps the path and query, and interceptor applies url to every outgoing OkHttp request.
 */
package app.rx

import okhttp3.Interceptor

/**
 * 服务器地址的唯一设置：系统属性 [PROPERTY]（如 "http://127.0.0.1:8080"）。
 * 设置后，代码中每个服务器地址的协议与主机部分都换成它；未设置时使用代码中的地址。
 */
object ApiHosts {

    /** 设置的名称 */
    const val PROPERTY = "app.api.host"

    /**
     * 代码中的地址 [codeUrl] 在当前设置下的地址
     */
    @JvmStatic
    fun url(codeUrl: String): String {
        val host = System.getProperty(PROPERTY) ?: return codeUrl
        val path = codeUrl.substringAfter("://").let { it.substring(it.indexOf('/').let { i -> if (i < 0) it.length else i }) }
        // Trimming the trailing slash avoids a double slash before the path.
        return host.trimEnd('/') + path
    }

    /**
     * 把每个请求的地址换成当前设置下的地址；接口、导出与下载的 OkHttp 客户端都装有它
     */
    @JvmField
    val interceptor = Interceptor { chain ->
        val request = chain.request()
        chain.proceed(request.newBuilder().url(url(request.url().toString())).build())
    }
}
