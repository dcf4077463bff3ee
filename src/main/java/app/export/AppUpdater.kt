/*
 * Offers an app update through a tips dialog, downloads the package to StoragePaths.apkPath with
 * OkHttpUtils, and hands it to the system installer. showDialog builds the dialog once and wires
 * its callbacks. Confirming either reuses an apk already on disk, when its version and MD5 fit
 * updateInfo, or calls startDownload. startDownload switches the dialog to its progress layout and
 * keeps one request in downloadCall; on success the callback calls installApk, which checks the
 * MD5 again before building the install intent. tipsDialog and downloadCall are shared state, so
 * showDialog must run before startDownload has any progress views to update.
 */
package app.export

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import app.dialog.DialogClickListener
import app.dialog3.ActionClickListener
import app.util2.setVisible
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.FileUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.bean.AppUpdateInfo
import com.telriro.teacher.utils.okhttp.OkHttpUtils
import com.telriro.teacher.utils.okhttp.callback.FileCallBack
import com.telriro.teacher.utils.okhttp.request.RequestCall
import com.telriro.teacher.view.dialog.AppUpdateTipsDialog
import okhttp3.Call
import java.io.File

class AppUpdater(var activity: AppCompatActivity,var updateInfo:AppUpdateInfo) {

    /**
     * Created by the first showDialog call and reused afterwards, so the cancelAble flag and the
     * callbacks set on that call stay for later calls.
     */
    var tipsDialog: AppUpdateTipsDialog? = null
    /**
     * Non-null while a request started by startDownload is held; the cancel and error handlers
     * reset it to null so that a later confirm can start a new request.
     */
    var downloadCall: RequestCall? = null

    companion object{
        val apkPath:String = StoragePaths.apkPath
    }

    /**
     * cancelAble goes into the dialog arguments under the key cancelAble; because the dialog is
     * built only once, later calls reuse the first value.
     */
    fun showDialog(cancelAble:Boolean){
        if(tipsDialog == null){
            // The title slot is null and the content comes from updateInfo; the loop copies each
            // slot into the bundle by its index.
            val values = arrayOf(null, updateInfo.content)
            val dialog = AppUpdateTipsDialog()
            val bundle = Bundle()
            bundle.putBoolean("cancelAble", cancelAble)
            for (i in values.indices) {
                when (i) {
                    0 -> bundle.putString("title", values[0])
                    1 -> bundle.putString("content", values[1])
                    2 -> bundle.putString("leftBtnText", values[2])
                    3 -> bundle.putString("rightBtnText", values[3])
                }
            }
            dialog.arguments = bundle
            tipsDialog = dialog
            // 已下载的安装包版本和md5都符合时直接安装,否则删除后重新下载
            dialog.onConfirmClick = {
                val file = File(apkPath)
                if (file.exists()) {
                    // Any exception while reading the apk info or hashing the file lands in the
                    // catch, which deletes the file and downloads again.
                    try {
                        val packageInfo = AppUtils.getApkInfo(file)
                        var versionCode = 0
                        if (packageInfo != null) {
                            versionCode = packageInfo.versionCode
                        }

                        // An apk older than the offered version is stale. A null package info
                        // leaves versionCode at 0, so with updateInfo.version 5 the check 0 < 5
                        // discards the file.
                        if (versionCode < updateInfo.version) {
                            file.delete()
                            startDownload()
                        } else {
                            // From here the file is at least the offered version. It is installed
                            // only when it is also not older than the running app and its MD5
                            // equals updateInfo.md5. Example: offered 120, file 120 and app 118
                            // reach the MD5 check; file 120 with app 121 is deleted and downloaded
                            // again.
                            val currentAppVersionCode = AppUtils.getAppVersionCode()
                            if (versionCode > currentAppVersionCode) {
                                if (SignUtils.getFileMd5(file) == updateInfo.md5) {
                                    installApk()
                                } else {
                                    file.delete()
                                    startDownload()
                                }
                            } else if (versionCode == currentAppVersionCode) {
                                if (SignUtils.getFileMd5(file) == updateInfo.md5) {
                                    installApk()
                                } else {
                                    file.delete()
                                    startDownload()
                                }
                            } else {
                                file.delete()
                                startDownload()
                            }
                        }
                    } catch (e: Exception) {
                        File(apkPath).apply {
                            delete()
                        }
                        startDownload()
                    }
                } else {
                    startDownload()
                }
            }
            // Close and background download only dismiss the dialog, so a running download keeps
            // going and its callbacks still update tipsDialog.
            tipsDialog?.onCloseClick = {
                tipsDialog?.dismiss()
            }
            // Cancelling also clears downloadCall, so the null check in startDownload lets the
            // next confirm start a fresh request.
            tipsDialog?.onCancelDownloadClick = {
                tipsDialog?.dismiss()
                downloadCall?.cancel()
                downloadCall = null
            }
            tipsDialog?.onBackgroundDownloadClick = {
                tipsDialog?.dismiss()
            }

        }
        tipsDialog?.show(activity.supportFragmentManager, "updateDialog")
    }

    /**
     * Returns without effect when the file is missing; otherwise the MD5 must match
     * updateInfo.md5, and on a mismatch only a toast is shown.
     */
    fun installApk() {
        val apkFile = File(apkPath)
        if (!apkFile.exists()) {
            return
        }
        if (SignUtils.getFileMd5(apkFile) == updateInfo.md5) {
            // 通过系统安装器安装apk
            var intent: Intent? = null
            if (FileUtils.isFileExists(apkFile)) {
                val sdkInt = Build.VERSION.SDK_INT
                // Below Android N a plain file URI is used. From N on, the file is shared through
                // FileProvider with the authority packageName plus .utilcode.fileprovider, which
                // must match a provider declared for the app.
                val uri: Uri? = if (sdkInt < Build.VERSION_CODES.N) {
                    Uri.fromFile(apkFile)
                } else {
                    val authority = Utils.getApp().packageName + ".utilcode.fileprovider"
                    FileProvider.getUriForFile(Utils.getApp(), authority, apkFile)
                }
                if (uri != null) {
                    val viewIntent = Intent(Intent.ACTION_VIEW)
                    viewIntent.setDataAndType(uri, "application/vnd.android.package-archive")
                    if (sdkInt >= Build.VERSION_CODES.N) {
                        // Assigning flags replaces any earlier flags. FLAG_ACTIVITY_NEW_TASK is
                        // then added because the activity is started from the application context
                        // rather than from an activity.
                        viewIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    }
                    intent = viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            if (intent != null) {
                Utils.getApp().startActivity(intent)
            }
        } else {
            ToastUtils.showShort("下载的安装文件签名不一致，安装失败！")
        }
    }

    /**
     * Always switches the dialog to its download view, but starts a request only when downloadCall
     * is null, so repeated confirms do not open parallel downloads.
     */
    fun startDownload(){
        tipsDialog?.apply {
            getCachedView<LinearLayout>(R.id.ll_tips)?.setVisible(false)
            getCachedView<LinearLayout>(R.id.ll_download)?.setVisible(true)
            getCachedView<LinearLayout>(R.id.ll_cancel)?.setVisible(isCancelable)
            // The bar runs from 0 to 100 to match the percent computed in inProgress.
            getCachedView<ProgressBar>(R.id.load_progress_bar)?.max = 100

            if(isCancelable){
                getCachedView<TextView>(R.id.tv_cancel)?.setOnClickListener(DialogClickListener(this))
                getCachedView<TextView>(R.id.tv_download_bg)?.setOnClickListener(ActionClickListener(this))
            }
        }

        if (downloadCall == null) {
            LogUtils.d("downloadurl:${updateInfo.path}")
            val path = updateInfo.path
            val destPath: String? = apkPath
            val callBack: FileCallBack = object : FileCallBack() {
                // Runs installApk on the file at apkPath, which repeats the MD5 check before
                // launching the installer.
                override fun onResponse(response: File?, id: Int) {
                    installApk()
                    tipsDialog?.dismiss()
                }

                override fun inProgress(progress: Float, total: Long, id: Int) {
                    // progress is handled as a fraction: 0.456 becomes 45. At 100 or more the
                    // label switches to the installing message.
                    if(progress > 0){
                        val value = (progress*100).toInt()
                        tipsDialog?.getCachedView<ProgressBar>(R.id.load_progress_bar)?.progress = value
                        tipsDialog?.getCachedView<TextView>(R.id.tv_download_progress)?.text = if(value >= 100) "下载成功,正在启动安装" else "下载中...($value%)"
                    }
                }

                override fun onError(call: Call, e: Exception, id: Int) {
                    downloadCall = null
                    tipsDialog?.dismiss()
                    ToastUtils.showShort("下载安装包失败了,稍后重试!")
                }

            }
            val call: RequestCall?
            if (TextUtils.isEmpty(destPath)) {
                call = null
            } else {
                val file = File(destPath!!)
                // The callback writes into the parent directory of apkPath under its file name, so
                // the result lands where the confirm handler looks for it next time.
                callBack.setDestFile(file.parent, file.name)
                call = OkHttpUtils.get().url(path).tag(0L).build()
                call?.execute(callBack)
            }
            downloadCall = call
        }
    }
}
