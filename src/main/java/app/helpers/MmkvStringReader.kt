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
}
