package checks

import com.blankj.utilcode.util.ObjectUtils

/**
 * 值的检查
 */
object ValueChecks {

    /** 不是 null、空字符串、空集合或空 Map */
    @JvmStatic
    fun isNotEmpty(value: Any?): Boolean = ObjectUtils.isNotEmpty(value)
}
