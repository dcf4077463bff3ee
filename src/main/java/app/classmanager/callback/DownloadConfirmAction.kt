/*
 * Handles the answer of a yes/no prompt. On true it starts ResourceDownloadService with the
 * "download" action and the given DownloadInfo as an extra; on false it does nothing. It can be
 * built from a Context or from a Fragment, whose context is taken when the object is built rather
 * than when it is invoked.
 */
package app.classmanager.callback

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.telriro.teacher.mvp.eduResource.model.bean.DownloadInfo
import com.telriro.teacher.ui.classManager.activity.BaseClassFileActivity
import com.telriro.teacher.ui.eduResource.service.ResourceDownloadService
import com.blankj.utilcode.util.ServiceUtils

class DownloadConfirmAction(
    private val activity: Context,
    private val downloadInfo: DownloadInfo
) : (Boolean) -> Unit {

    /**
     * The download is started with the fragment's context (a fragment with none throws).
     */
    constructor(fragment: Fragment, downloadInfo: DownloadInfo) : this(fragment.requireContext(), downloadInfo)

    override fun invoke(result: Boolean) {
        if (result) {
            val intent = Intent(activity, ResourceDownloadService::class.java)
            intent.setAction("download")
            intent.putExtra("downloadInfo", downloadInfo)
            ServiceUtils.startService(intent)
        }
    }
}
