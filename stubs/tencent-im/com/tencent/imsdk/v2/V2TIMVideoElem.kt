// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): the video of a video message.
package com.tencent.imsdk.v2

import java.io.File
import java.util.UUID

/**
 * Video of a video message, with its snapshot. The in-memory service keeps no copy, so the
 * download url is the sender's [videoPath] as a file url.
 */
class V2TIMVideoElem internal constructor(
    val videoPath: String,
    val videoType: String,
    /** Length in seconds. */
    val duration: Int,
    val snapshotPath: String,
) {
    val videoUUID: String = UUID.randomUUID().toString()

    /** Hands the video's download url to [callback]. */
    fun getVideoUrl(callback: V2TIMValueCallback<String>?) {
        callback?.onSuccess("file://" + File(videoPath).absolutePath)
    }
}
