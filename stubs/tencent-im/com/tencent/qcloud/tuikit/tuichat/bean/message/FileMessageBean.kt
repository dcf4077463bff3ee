// Stand-in for TUIKit's TUIChat (com.tencent.qcloud.tuikit.tuichat): a file message.
package com.tencent.qcloud.tuikit.tuichat.bean.message

import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import java.io.File

/**
 * A file message: [dataPath] is the file on this device ("" when it isn't here), and
 * [downloadStatus] says whether it is.
 */
class FileMessageBean : TUIMessageBean() {
    var uuid: String = ""
        private set
    var fileName: String = ""
        private set
    var fileSize: Long = 0
        private set
    var dataPath: String = ""
        private set
    /** One of the MSG_STATUS_* download states. */
    var downloadStatus: Int = MSG_STATUS_UN_DOWNLOAD
        private set

    override fun onProcessMessage(v2TIMMessage: V2TIMMessage?) {
        val elem = v2TIMMessage?.fileElem ?: return
        uuid = elem.uuid
        fileName = elem.fileName
        fileSize = elem.fileSize
        val here = File(elem.path).exists()
        dataPath = if (here) elem.path else ""
        downloadStatus = if (here) MSG_STATUS_DOWNLOADED else MSG_STATUS_UN_DOWNLOAD
    }

    override fun onGetDisplayString(): String = "[文件]"

    /** Hands the file's download url to [callback]. */
    fun getUrl(callback: V2TIMValueCallback<String>?) {
        v2TIMMessage.fileElem.getUrl(callback)
    }

    companion object {
        const val MSG_STATUS_UN_DOWNLOAD = 4
        const val MSG_STATUS_DOWNLOADING = 5
        const val MSG_STATUS_DOWNLOADED = 6
    }
}
