// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): the file of a file message.
package com.tencent.imsdk.v2

import java.io.File
import java.util.UUID

/**
 * File of a file message. The in-memory service keeps no copy, so the download url is the
 * sender's [path] as a file url.
 */
class V2TIMFileElem internal constructor(val path: String, val fileName: String) {
    val uuid: String = UUID.randomUUID().toString()
    val fileSize: Long = File(path).length()

    /** Hands the download url to [callback]. */
    fun getUrl(callback: V2TIMValueCallback<String>?) {
        callback?.onSuccess("file://" + File(path).absolutePath)
    }
}
