/*
 * Receives the download URL for a video message from the IM SDK and queues it with
 * ResourceDownloadService, the same way the file callback handles files. Errors only show a toast,
 * and a null URL is ignored.
 */
package app.chat.callback2

import android.content.Intent
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.telriro.teacher.mvp.eduResource.model.bean.DownloadInfo
import com.telriro.teacher.ui.eduResource.service.ResourceDownloadService
import com.telriro.teacher.ui.txIM.activity.BaseConversationActivity
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tuikit.tuichat.bean.message.VideoMessageBean
import com.blankj.utilcode.util.ServiceUtils

class VideoDownloadCallback(
    val videoMessage: VideoMessageBean,
    val fileName: String,
    fileType: String,
    val activity: BaseConversationActivity,
) : V2TIMValueCallback<String?> {

    override fun onError(code: Int, desc: String?) {
        ToastUtils.showShort("保存失败!")
    }

    override fun onSuccess(data: String?) {
        if (data != null) {
            LogUtils.d("url:" + data)
            val downloadInfo = DownloadInfo(
               "paper",
                videoMessage.videoUUID,
                fileName,
                "mp4",
                data,
                ""
            )
            // The intent targets the download service with the download action and carries the
            // DownloadInfo under the key downloadInfo.
            val intent = Intent(activity, ResourceDownloadService::class.java)
            intent.action = "download"
            intent.putExtra("downloadInfo", downloadInfo)
            ServiceUtils.startService(
                intent
            )
        }
    }
}
