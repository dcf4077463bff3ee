package app.dialog6

import com.blankj.utilcode.util.LogUtils

/**
 * 应用日志：写到 utilcode 的日志
 */
object AppLogger {

    /** Logs msg under tag at debug level. */
    @JvmStatic
    fun d(tag: String, msg: String) = LogUtils.dTag(tag, msg)

    /** Logs an error with its stack trace. */
    @JvmStatic
    fun logError(e: Throwable) = LogUtils.e(e)

    /** The same as [logError]. */
    @JvmStatic
    fun logThrowable(t: Throwable) = logError(t)
}
