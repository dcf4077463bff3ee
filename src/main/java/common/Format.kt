package common

import com.blankj.utilcode.util.TimeUtils

/**
 * 毫秒时间戳按 [pattern] 格式化，如 "yyyy/MM/dd HH:mm"
 */
fun Long.format(pattern: String): String = TimeUtils.millis2String(this, pattern)
