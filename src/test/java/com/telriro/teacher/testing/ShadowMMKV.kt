/*
 * Robolectric shadow for MMKV that keeps values in one HashMap per MMKV id. Opening an id hands
 * out a handle equal to its map's position in the list plus one. Every encode, decode, contains
 * and remove call finds its map by that handle. clearAll has no handle argument, so it reads the
 * MMKV object's nativeHandle field instead. The companion's lists live for the whole JVM, so an id
 * keeps its handle across tests, and reset only empties the maps.
 */
package com.telriro.teacher.testing

import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.annotation.Resetter
import org.robolectric.util.ReflectionHelpers

/**
 * MMKV keeps its data in a native library that can't load on the JVM: this shadow replaces the
 * native part (library loading and the key-value store) with in-memory maps, one per MMKV id,
 * while MMKV's own Java code runs as is. robolectric.properties registers it for every test.
 */
@Implements(MMKV::class)
class ShadowMMKV {

    @RealObject
    private lateinit var realMMKV: MMKV

    companion object {
        /**
         * Indexed by handle - 1. Maps are only ever appended, so a handle keeps pointing at the
         * same map.
         */
        private val stores = ArrayList<MutableMap<String, Any?>>()
        /**
         * Maps an MMKV id to its handle; an id opened again gets the same handle back.
         */
        private val handles = HashMap<String, Long>()

        @JvmStatic
        @Implementation
        fun doInitialize(rootDir: String, cacheDir: String, loader: MMKV.LibLoader?, logLevel: MMKVLogLevel, wantLogReDirecting: Boolean): String {
            // Stores rootDir in MMKV's static field and returns it; no native library is loaded.
            ReflectionHelpers.setStaticField(MMKV::class.java, "rootDir", rootDir)
            return rootDir
        }

        @JvmStatic
        @Implementation
        fun getMMKVWithID(mmapID: String, mode: Int, cryptKey: String?, rootPath: String?, expectedCapacity: Long): Long =
            handles.getOrPut(mmapID) {
                // First open of an id: an empty map is added and the new list size becomes the
                // handle, so the first id gets 1 and the second gets 2.
                stores.add(HashMap())
                stores.size.toLong()
            }

        @JvmStatic
        @Implementation
        fun getDefaultMMKV(mode: Int, cryptKey: String?): Long = getMMKVWithID("mmkv.default", mode, cryptKey, null, 0)

        @JvmStatic
        @Implementation
        fun checkProcessMode(handle: Long): Boolean = true

        /** Empties every store; handles stay valid, as MMKV objects that the app keeps still use them. */
        @JvmStatic
        @Resetter
        fun reset() {
            // Clears each map in place. After reset, a value encoded earlier under handle 1
            // decodes as the caller's default.
            stores.forEach { it.clear() }
        }
    }

    private fun store(handle: Long) = stores[(handle - 1).toInt()]

    @Suppress("UNCHECKED_CAST")
    private fun <T> read(handle: Long, key: String, def: T): T = (store(handle)[key] ?: def) as T

    private fun write(handle: Long, key: String, value: Any?): Boolean {
        store(handle)[key] = value
        // Every write reports success.
        return true
    }

    @Implementation
    fun encodeBool(handle: Long, key: String, value: Boolean) = write(handle, key, value)

    @Implementation
    fun decodeBool(handle: Long, key: String, def: Boolean): Boolean = read(handle, key, def)

    @Implementation
    fun encodeInt(handle: Long, key: String, value: Int) = write(handle, key, value)

    @Implementation
    fun decodeInt(handle: Long, key: String, def: Int): Int = read(handle, key, def)

    @Implementation
    fun encodeLong(handle: Long, key: String, value: Long) = write(handle, key, value)

    @Implementation
    fun decodeLong(handle: Long, key: String, def: Long): Long = read(handle, key, def)

    @Implementation
    fun encodeFloat(handle: Long, key: String, value: Float) = write(handle, key, value)

    @Implementation
    fun decodeFloat(handle: Long, key: String, def: Float): Float = read(handle, key, def)

    @Implementation
    fun encodeString(handle: Long, key: String, value: String?) = write(handle, key, value)

    @Implementation
    fun decodeString(handle: Long, key: String, def: String?): String? = read(handle, key, def)

    @Implementation
    fun encodeBytes(handle: Long, key: String, value: ByteArray?) = write(handle, key, value)

    /**
     * Takes no default, so a missing key gives null.
     */
    @Implementation
    fun decodeBytes(handle: Long, key: String): ByteArray? = read(handle, key, null)

    @Implementation
    fun containsKey(handle: Long, key: String): Boolean = store(handle).containsKey(key)

    @Implementation
    fun removeValueForKey(handle: Long, key: String) {
        store(handle).remove(key)
    }

    @Implementation
    fun clearAll() {
        // Takes the handle from the real MMKV object's nativeHandle field, then empties only that
        // id's map.
        store(ReflectionHelpers.getField(realMMKV, "nativeHandle")).clear()
    }
}
