package helpers

import com.tencent.mmkv.MMKV
import request.RequestParams

/**
 * Puts [value] into [params] under [key], then returns the string stored in the MMKV file [mmkvId]
 * under [mmkvKey] ([default] when it is missing), for the caller to send as the token.
 */
fun putAndGetToken(
    params: RequestParams, key: String, value: Any?, mmkvId: String, mmkvKey: String, default: String,
): String {
    params.put(key, value)
    return MMKV.mmkvWithID(mmkvId).decodeString(mmkvKey, default) ?: default
}
