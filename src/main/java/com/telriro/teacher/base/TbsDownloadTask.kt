/*
 * Checks whether the overseas TBS web core needs downloading, starts that download if so, and then
 * finishes the given activity in either case.
 */
package com.telriro.teacher.base

import com.blankj.utilcode.util.LogUtils
import com.tencent.smtt.sdk.TbsDownloader

class TbsDownloadTask(private val activity:BaseFileBrowserActivity):()->Unit {
    override fun invoke() {
        val context = MyApplication.getInstance()
        val needDownload = TbsDownloader.needDownload(
            context.applicationContext,
            TbsDownloader.DOWNLOAD_OVERSEA_TBS,
        )
        LogUtils.d("needDownload: $needDownload")
        if (needDownload) {
            TbsDownloader.startDownload(context.applicationContext) // 下载海外版
        }
        activity.finish()
    }

}
