// Stand-in for TUIKit's TUIChat (com.tencent.qcloud.tuikit.tuichat): reading and writing values in DataStore preferences.
package com.tencent.qcloud.tuikit.tuichat.util

import androidx.datastore.preferences.core.Preferences

/**
 * The steps of reading and writing one value in a snapshot of DataStore preferences.
 */
object DataStoreUtil {

    /** The value of [key] in [preferences], or null when it is absent. */
    @JvmStatic
    fun readValue(key: Preferences.Key<*>, preferences: Preferences): Any? = preferences.asMap()[key]

    /** The value of [key] in [preferences], or "" when it is absent (for streams that can't carry null). */
    @JvmStatic
    fun readValueOrEmpty(key: Preferences.Key<*>, preferences: Preferences): Any = preferences.asMap()[key] ?: ""

    /** A copy of [preferences] with [value] under [key]; a null value removes the key. */
    @JvmStatic
    fun putValue(value: Any?, key: Preferences.Key<*>, preferences: Preferences): Preferences {
        @Suppress("UNCHECKED_CAST")
        val anyKey = key as Preferences.Key<Any>
        val copy = preferences.toMutablePreferences()
        if (value == null) copy.remove(anyKey) else copy[anyKey] = value
        return copy
    }
}
