/*
 * Downloads files in the background, one request per file id, and reports their state through
 * DownloadEvent. onStartCommand claims the id in the downloading set before download starts the
 * request. The success or error path of the callback then reports the final state and releases the
 * id through finish, and the service stops once the set is empty. START_NOT_STICKY means the
 * system does not recreate the service with a null intent after killing it.
 */
package com.telriro.teacher.ui.eduResource.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.export.StoragePaths
import com.telriro.teacher.base.event.DownloadEvent
import com.telriro.teacher.mvp.eduResource.model.bean.DownloadInfo
import com.telriro.teacher.utils.okhttp.OkHttpUtils
import com.telriro.teacher.utils.okhttp.callback.FileCallBack
import okhttp3.Call
import java.io.File

/**
 * 后台下载文件：action 为 "download"，extra "downloadInfo" 为 [DownloadInfo]。
 * 文件保存到下载目录（文件名.后缀），经 [DownloadEvent] 通知进度：
 * state 1 等待下载，2 下载中（progress 为 0 到 1），3 下载完成（filePath 为保存的路径），0 下载失败。
 * 同一文件正在下载时不重复下载；全部下载结束后服务停止。
 */
class ResourceDownloadService : Service() {

    /** 正在下载的文件id */
    private val downloading = HashSet<String>()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val info: DownloadInfo? = intent?.getParcelableExtra("downloadInfo")
        // add returns false for an id that is already downloading, so a repeat request for the
        // same file starts nothing.
        if (intent?.action == "download" && info != null && downloading.add(info.fileId)) {
            download(info)
        }
        // The service stops at once when this command started nothing and no other download is
        // active, for example after a bad intent.
        if (downloading.isEmpty()) stopSelf()
        return START_NOT_STICKY
    }

    private fun download(info: DownloadInfo) {
        DownloadEvent(1, info.fileType, info.fileId).sendEvent()
        // 相对路径加上文件服务器地址
        val url = if (info.filePath.contains("http", true)) info.filePath else "https://media.example" + info.filePath
        val callback = object : FileCallBack() {
            override fun inProgress(progress: Float, total: Long, id: Int) {
                DownloadEvent(2, info.fileType, info.fileId, progress).sendEvent()
            }

            override fun onResponse(response: File?, id: Int) {
                DownloadEvent(3, info.fileType, info.fileId, 1f, response?.absolutePath).sendEvent()
                finish(info)
            }

            override fun onError(call: Call?, e: Exception?, id: Int) {
                DownloadEvent(0, info.fileType, info.fileId).sendEvent()
                finish(info)
            }
        }
        callback.setDestFile(StoragePaths.downloadDir, "${info.fileName}.${info.fileSuffix}")
        OkHttpUtils.get().url(url).tag(info.fileId).build().execute(callback)
    }

    private fun finish(info: DownloadInfo) {
        // Releasing the id lets a later request for the same file download it again.
        downloading.remove(info.fileId)
        if (downloading.isEmpty()) stopSelf()
    }
}
