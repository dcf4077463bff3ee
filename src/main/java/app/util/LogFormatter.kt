package app.util

/**
 * 日志文字的拼接
 */
object LogFormatter {

    /**
     * 标签与值拼成一行日志
     */
    @JvmStatic
    fun concat(label: String, value: Any?): String = label + value
}
