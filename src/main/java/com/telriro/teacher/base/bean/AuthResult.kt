/*
 * Parses an Alipay auth result map into a status, a result code and an auth code. All fields are
 * filled once, in the constructor, and can only be read afterward.
 */
package com.telriro.teacher.base.bean

/**
 * 支付宝授权（AuthTask.authV2）返回结果的解析。
 *
 * 返回的 Map 含 resultStatus 与 result；result 是 "key=value&key=value" 形式的串，
 * 其中 result_code 为授权结果码、auth_code 为授权码。resultStatus 为 "9000" 且
 * result_code 为 "200" 时表示授权成功。[removeBrackets] 为 true 时，去掉值两端的引号。
 */
class AuthResult(rawResult: Map<String, String>?, removeBrackets: Boolean) {

    private var resultStatus: String? = null
    private var result: String? = null
    private var resultCode: String? = null

    /** 授权码，授权失败或取消时为 null */
    var authCode: String? = null
        private set

    init {
        // Keys other than these two are ignored, and a null map leaves every field null.
        rawResult?.forEach { (key, value) ->
            when (key) {
                "resultStatus" -> resultStatus = value
                "result" -> result = value
            }
        }
        // For result_code=200&auth_code=x, resultCode becomes 200 and authCode becomes x. Each
        // pair splits at its first =, and a pair with no = gets an empty value.
        result?.split("&")?.forEach { pair ->
            val value = pair.substringAfter("=", "")
            when (pair.substringBefore("=")) {
                "result_code" -> resultCode = strip(value, removeBrackets)
                "auth_code" -> authCode = strip(value, removeBrackets)
            }
        }
    }

    private fun strip(value: String, removeBrackets: Boolean): String =
        if (removeBrackets) value.removePrefix("\"").removeSuffix("\"") else value

    fun getResultStatus(): String? = resultStatus

    fun getResultCode(): String? = resultCode
}
