/*
 * Runs as the export dialog's confirm action. It builds the download description from the record
 * map, reading each field with a default. It then either starts the download service or leaves the
 * description on the activity until storage permission is granted.
 */
package app.paper

import android.Manifest
import android.content.Intent
import app.util2.getValueOrDefault
import com.blankj.utilcode.util.ServiceUtils
import com.telriro.teacher.mvp.eduResource.model.bean.DownloadInfo
import com.telriro.teacher.ui.eduResource.service.ResourceDownloadService
import com.telriro.teacher.ui.makePaper.activity.PaperRecordListActivity
import com.vmadalin.easypermissions.EasyPermissions

/**
 * 导出试卷：确认后把生成的 Word 文件下载到手机。
 *
 * With storage permission the download service starts at once; without it the download waits on
 * the activity and permission is asked with code 1000, whose grant starts it.
 */
class PaperExportConfirm(
    private val item: Map<String, Any?>,
    private val activity: PaperRecordListActivity,
) : () -> Unit {

    override fun invoke() {
        // The first argument "paper" tags the download type. fileSuffix falls back to "doc" and
        // the other fields to an empty string.
        val info = DownloadInfo(
            "paper",
            item.getValueOrDefault("paperId", ""),
            item.getValueOrDefault("paperName", ""),
            item.getValueOrDefault("fileSuffix", "doc"),
            item.getValueOrDefault("filePath", ""),
            item.getValueOrDefault("fileMd5", "")
        )
        if (EasyPermissions.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            val intent = Intent(activity, ResourceDownloadService::class.java)
            intent.action = "download"
            intent.putExtra("downloadInfo", info)
            ServiceUtils.startService(intent)
        } else {
            // The description is stored before the request, so it is already in place when the
            // result for code 1000 comes back. A second confirm before then replaces it.
            activity.downloadInfo = info
            EasyPermissions.requestPermissions(
                activity,
                "申请储存空间权限，用于存放下载的文件!",
                1000,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }
}
