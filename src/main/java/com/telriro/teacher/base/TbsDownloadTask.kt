package com.telriro.teacher.base

import com.blankj.utilcode.util.LogUtils as g_2
import com.tencent.smtt.sdk.TbsDownloader

class TbsDownloadTask(private val activity:BaseFileBrowserActivity):()->Unit {
    override fun invoke() {
        val context = MyApplication.getInstance()
        val needDownload = TbsDownloader.needDownload(
            context.applicationContext,
            TbsDownloader.DOWNLOAD_OVERSEA_TBS,
        )
        g_2.d("needDownload: $needDownload")
        if (needDownload) {
            TbsDownloader.startDownload(context.applicationContext) // 下载海外版
        }
        activity.finish()
    }

}
