package app.helpers

import request.RequestParams
import com.tencent.mmkv.MMKV

object MmkvStringReader {
    @JvmStatic
    fun readMmkvString(mmkvId: String, key: String, default: String, message: String,
                       params: RequestParams, targetKey: String) {
        // A key missing from the mmkvId store yields default, which params still receives under
        // targetKey.
        val content: String = MMKV.mmkvWithID(mmkvId).decodeString(key, default) ?: ""
        params.put(targetKey, content)
    }

    // The callers name this same read under several names; each one is [readMmkvString].

    @JvmStatic
    fun readInto(mmkvId: String, key: String, default: String, message: String, params: RequestParams, targetKey: String) =
        readMmkvString(mmkvId, key, default, message, params, targetKey)

    @JvmStatic
    fun putInto(mmkvId: String, key: String, default: String, message: String, params: RequestParams, targetKey: String) =
        readMmkvString(mmkvId, key, default, message, params, targetKey)

    @JvmStatic
    fun put(mmkvId: String, key: String, default: String, message: String, params: RequestParams, targetKey: String) =
        readMmkvString(mmkvId, key, default, message, params, targetKey)

    @JvmStatic
    fun putMmkvString(mmkvId: String, key: String, default: String, message: String, params: RequestParams, targetKey: String) =
        readMmkvString(mmkvId, key, default, message, params, targetKey)

    @JvmStatic
    fun putDecodedString(mmkvId: String, key: String, default: String, message: String, params: RequestParams, targetKey: String) =
        readMmkvString(mmkvId, key, default, message, params, targetKey)
}
