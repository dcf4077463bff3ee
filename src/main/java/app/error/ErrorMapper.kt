/*
 * Maps a request failure to a message. As a side effect it sets the shared code that tells the
 * screen whether to show the error page or the no-network page.
 */
package app.error

import com.google.gson.JsonParseException
import retrofit2.HttpException
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * 把请求中的异常转为提示文字，并记下对应的状态码（[code]），供 showMessage 使用。
 */
object ErrorMapper {

    /** 出错时的状态码：显示错误页 */
    const val DEFAULT_CODE = 1002

    /** 网络不可用时的状态码：显示无网络页 */
    private const val NO_NETWORK_CODE = 1004

    /** 最近一次 [map] 得到的状态码 */
    @JvmStatic
    var code = DEFAULT_CODE

    /**
     * 异常对应的提示文字
     */
    @JvmStatic
    fun map(e: Throwable): String {
        // Reset first so that an earlier failure's code never carries over.
        code = DEFAULT_CODE
        return when (e) {
            is UnknownHostException, is ConnectException -> {
                code = NO_NETWORK_CODE
                "网络连接失败，请检查网络"
            }
            is SocketTimeoutException -> "网络连接超时"
            is HttpException -> "服务器异常(${e.code()})"
            is JsonParseException -> "数据解析错误"
            is IOException -> {
                // A SocketTimeoutException is also an IOException but matches the earlier branch,
                // so it keeps the error-page code.
                code = NO_NETWORK_CODE
                "网络异常"
            }
            else -> e.message ?: "未知错误"
        }
    }
}
