package app.helpers

import request.RequestParams
import com.tencent.mmkv.MMKV

object MmkvStringReader {
    @JvmStatic
    fun readInto(mmkvId: String, key: String, default: String, message: String,
                       params: RequestParams, targetKey: String) {
        // A key missing from the mmkvId store yields default, which params still receives under
        // targetKey.
        val content: String = MMKV.mmkvWithID(mmkvId).decodeString(key, default) ?: ""
        params.put(targetKey, content)
    }

    /** [readInto] under the name the vocabulary screens use. */
    @JvmStatic
    fun putMmkvString(mmkvId: String, key: String, default: String, message: String,
                      params: RequestParams, targetKey: String) =
        readInto(mmkvId, key, default, message, params, targetKey)

    /** [readInto] under the name QuestionChoiceActivity uses (through [MmkvParamHelper]). */
    @JvmStatic
    fun putDecodedString(mmkvId: String, key: String, default: String, message: String,
                         params: RequestParams, targetKey: String) =
        readInto(mmkvId, key, default, message, params, targetKey)
}
