// Stand-in for TUIKit's TUIChat (com.tencent.qcloud.tuikit.tuichat): a video message.
package com.tencent.qcloud.tuikit.tuichat.bean.message

import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import java.io.File

/**
 * A video message: [videoPath] is the video on this device ("" when it isn't here).
 */
class VideoMessageBean : TUIMessageBean() {
    var videoUUID: String = ""
        private set
    var videoPath: String = ""
        private set
    var snapshotPath: String = ""
        private set
    /** Length in seconds. */
    var duration: Int = 0
        private set

    override fun onProcessMessage(v2TIMMessage: V2TIMMessage?) {
        val elem = v2TIMMessage?.videoElem ?: return
        videoUUID = elem.videoUUID
        videoPath = if (File(elem.videoPath).exists()) elem.videoPath else ""
        snapshotPath = elem.snapshotPath
        duration = elem.duration
    }

    override fun onGetDisplayString(): String = "[视频]"

    /** Hands the video's download url to [callback]. */
    fun getVideoUrl(callback: V2TIMValueCallback<String>?) {
        v2TIMMessage.videoElem.getVideoUrl(callback)
    }
}
