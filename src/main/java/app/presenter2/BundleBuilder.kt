/*
 * Builds a Bundle from two strings; create does the work, and build and of only forward to it.
 */
package app.presenter2

import android.os.Bundle

/**
 * 由两组键值（字符串）构造 Bundle
 */
object BundleBuilder {

    fun create(key1: String, value1: String?, key2: String, value2: String?): Bundle = Bundle().apply {
        // If key2 equals key1, the second value overwrites the first.
        putString(key1, value1)
        putString(key2, value2)
    }

    /** The same as [create]. */
    fun build(key1: String, value1: String?, key2: String, value2: String?): Bundle = create(key1, value1, key2, value2)

    /** The same as [create]. */
    fun of(key1: String, value1: String?, key2: String, value2: String?): Bundle = create(key1, value1, key2, value2)
}
