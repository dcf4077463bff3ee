package utils

import android.util.Pair

/**
 * 由键值对建 Map。
 */
object MapBuilder {
    /** 依次放入 [pairs] 的 Map，键相同时后面的为准。 */
    @JvmStatic
    fun <K, V> build(vararg pairs: Pair<K, V>): Map<K, V> {
        val map = LinkedHashMap<K, V>()
        pairs.forEach { map[it.first] = it.second }
        return map
    }
}
