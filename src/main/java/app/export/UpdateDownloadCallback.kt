/*
 * Drives the app update download. On success it clears the updater's downloadCall and installs the
 * APK, and it mirrors progress into the tips dialog's progress bar. On error it logs, toasts and
 * dismisses the dialog, and on cancel it deletes any file at the APK path.
 */
package app.export

import android.widget.ProgressBar
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.telriro.teacher.R
import com.telriro.teacher.utils.okhttp.callback.FileCallBack
import okhttp3.Call
import java.io.File

class UpdateDownloadCallback(val updater: AppUpdater) : FileCallBack() {

    override fun onResponse(response: File?, id: Int) {
        updater.downloadCall = null
        updater.installApk()
    }

    override fun inProgress(progress: Float, total: Long, id: Int) {
        val dialog = updater.tipsDialog
        if (dialog != null) {
            // The fraction is scaled to a whole percent and truncated, so 0.427 gives 42.
            val prog = (progress * 100).toInt()
            dialog.view?.findViewById<ProgressBar?>(R.id.load_progress_bar)?.progress = prog
        }
    }

    override fun onError(call: Call?, e: Exception?, id: Int) {
        super.onError(call, e, id)
        LogUtils.e(e.toString())
        ToastUtils.showShort("下载失败，请重试~")
        val dialog = updater.tipsDialog
        dialog?.dismiss()
    }

    override fun onCancel(call: Call?, id: Int) {
        val deleteFile = File(AppUpdater.apkPath)
        if (deleteFile.exists()) {
            deleteFile.delete()
        }
    }
}
