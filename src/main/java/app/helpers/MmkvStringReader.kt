/*
 * Reads a string from the MMKV instance opened by mmkvId and stores it in the given RequestParams
 * under targetKey. The other five methods take the same parameters and forward them unchanged to
 * readInto, so all six behave the same.
 */
package app.helpers

import app.net.RequestParams
import com.tencent.mmkv.MMKV

object MmkvStringReader {
    @JvmStatic
    fun readInto(mmkvId: String, key: String, default: String, message: String,
                       params: RequestParams, targetKey: String) {
        // decodeString gives back default when the key is absent, and the elvis turns a null
        // result into an empty string, so content is never null.
        val content: String = MMKV.mmkvWithID(mmkvId).decodeString(key, default) ?: ""
        // The value goes under targetKey, which can differ from the key it was read from.
        params.put(targetKey, content)
    }

    /** The same as [readInto]. */
    @JvmStatic
    fun readMmkvString(mmkvId: String, key: String, default: String, message: String,
                       params: RequestParams, targetKey: String) =
        readInto(mmkvId, key, default, message, params, targetKey)

    /** The same as [readInto]. */
    @JvmStatic
    fun put(mmkvId: String, key: String, default: String, message: String,
            params: RequestParams, targetKey: String) =
        readInto(mmkvId, key, default, message, params, targetKey)

    /** The same as [readInto]. */
    @JvmStatic
    fun putDecodedString(mmkvId: String, key: String, default: String, message: String,
                         params: RequestParams, targetKey: String) =
        readInto(mmkvId, key, default, message, params, targetKey)

    /** The same as [readInto]. */
    @JvmStatic
    fun putInto(mmkvId: String, key: String, default: String, message: String,
                params: RequestParams, targetKey: String) =
        readInto(mmkvId, key, default, message, params, targetKey)

    /** The same as [readInto]. */
    @JvmStatic
    fun putMmkvString(mmkvId: String, key: String, default: String, message: String,
                      params: RequestParams, targetKey: String) =
        readInto(mmkvId, key, default, message, params, targetKey)
}
