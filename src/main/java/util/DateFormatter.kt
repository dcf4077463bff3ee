package util

import com.blankj.utilcode.util.TimeUtils
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 日期格式化：毫秒或 Date 按格式转成文字，文字按格式转回 Date
 *
 * The work is done by utilcode's TimeUtils, which keeps one SimpleDateFormat per pattern and
 * thread.
 */
object DateFormatter {

    /** [millis] since the epoch as text; the default pattern is "yyyy-MM-dd HH:mm:ss". */
    fun format(millis: Long, pattern: String = "yyyy-MM-dd HH:mm:ss"): String =
        TimeUtils.millis2String(millis, pattern)

    fun format(date: Date?, pattern: String): String = TimeUtils.date2String(date, pattern)

    /** [time] read with [pattern]; a text that does not match throws. */
    fun parse(time: String?, pattern: String): Date = TimeUtils.string2Date(time, pattern)

    /** The format for [pattern] kept for the calling thread. */
    fun getSafeDateFormat(pattern: String): SimpleDateFormat = TimeUtils.getSafeDateFormat(pattern)

    /** The current time as text. */
    fun formatNow(format: DateFormat): String = TimeUtils.getNowString(format)
}
