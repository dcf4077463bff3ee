/*
 * Receives the download URL for a file message from the IM SDK and hands it to
 * ResourceDownloadService as a download job. An error only shows a short toast. On success with a
 * non-null URL, it builds a DownloadInfo and starts the service with the download action.
 */
package app.chat.callback2

import android.content.Intent
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.telriro.teacher.mvp.eduResource.model.bean.DownloadInfo
import com.telriro.teacher.ui.eduResource.service.ResourceDownloadService
import com.telriro.teacher.ui.txIM.activity.BaseConversationActivity
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tuikit.tuichat.bean.message.FileMessageBean
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean
import com.blankj.utilcode.util.ServiceUtils

class FileDownloadCallback(
    val message: TUIMessageBean,
    val fileName: String,
    val fileType: String,
    val activity: BaseConversationActivity,
) : V2TIMValueCallback<String?> {
    override fun onError(code: Int, desc: String?) {
        ToastUtils.showShort("保存失败!")
    }

    override fun onSuccess(data: String?) {
        // A null URL is ignored without any toast.
        if (data != null) {
            LogUtils.d("url:" + data)
            val downloadInfo = DownloadInfo(
               "paper",
                (message as FileMessageBean).uuid,
                fileName,
                fileType,
                data,
                ""
            )
            // The intent carries the DownloadInfo under the key downloadInfo for the service to
            // read.
            val intent = Intent(activity, ResourceDownloadService::class.java)
            intent.action = "download"
            intent.putExtra("downloadInfo", downloadInfo)
            ServiceUtils.startService(
                intent
            )
        }
    }
}
