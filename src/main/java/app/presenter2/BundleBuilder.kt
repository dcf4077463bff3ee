package app.presenter2

import android.os.Bundle

/**
 * 两个字符串参数的 Bundle
 */
object BundleBuilder {

    /** A bundle holding key1 = value1 and key2 = value2. */
    @JvmStatic
    fun create(key1: String, value1: String?, key2: String, value2: String?): Bundle = Bundle().apply {
        putString(key1, value1)
        putString(key2, value2)
    }

    /** The same as [create]. */
    @JvmStatic
    fun build(key1: String, value1: String?, key2: String, value2: String?): Bundle = create(key1, value1, key2, value2)

    /** The same as [create]. */
    @JvmStatic
    fun of(key1: String, value1: String?, key2: String, value2: String?): Bundle = create(key1, value1, key2, value2)
}
