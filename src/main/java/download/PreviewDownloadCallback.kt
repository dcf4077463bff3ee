/*
 * Ends a preview download in the activity: a file is shown, while a null file or a failed request
 * leaves the LAYOUT status and shows the status view's error page.
 */
package download

import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.ui.eduResource.activity.TxtResourcePreviewActivity
import com.telriro.teacher.utils.okhttp.callback.FileCallBack
import okhttp3.Call
import java.io.File

/**
 * 预览文件的下载回调：下载完成后在 [activity] 中显示文件；失败时提示并显示错误页
 */
class PreviewDownloadCallback(val activity: TxtResourcePreviewActivity) : FileCallBack() {

    override fun onResponse(response: File?, id: Int) {
        // Neither callback touches a finishing activity.
        if (activity.isFinishing) return
        if (response != null) {
            activity.showFile(response)
        } else {
            activity.setLoadStatus(LoadStatus.LAYOUT)
            // With a null statusView, only the load status changes.
            activity.statusView?.showError()
        }
    }

    override fun onError(call: Call?, e: Exception?, id: Int) {
        if (activity.isFinishing) return
        ToastUtils.showShort("文件加载失败!")
        activity.setLoadStatus(LoadStatus.LAYOUT)
        activity.statusView?.showError()
    }
}
