package utils

/**
 * 字符串数组的转换。
 */
object StringArrays {
    /** [array] 的元素按原顺序组成的列表。 */
    @JvmStatic
    fun join(array: Array<String?>): List<String?> = array.toList()
}
