/*
 * Runs the action confirmed by a dialog button or a popup's confirm button, chosen by an integer
 * code that each public constructor pairs with the object the action needs. Dialog clicks either
 * request the camera permission, clean the app's caches, save a contact name, or answer a
 * permission rationale. View clicks close a date or time-range popup and pass the chosen values to
 * its callback. Every branch first casts `ref` back to the type its constructor took, so the code
 * and the object must stay in step.
 */
package app.helpers

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Environment
import android.view.View
import android.widget.EditText
import androidx.core.app.ActivityCompat
import app.export.ApkFileFilter
import app.export.StoragePaths
import app.popup.DatePickerPopup
import app.popup.TimeRangePopup
import app.export.TaskExecutor
import app.export.deleteRecursively
import app.export.getCacheSize
import app.export.getDirSize
import app.export.listSortedFiles
import app.util2.DeferredAction
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ThreadUtils
import com.lzy.imagepicker.adapter.ImageRecyclerAdapter
import com.telriro.teacher.R
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.ui.setting.activity.SettingMainActivity
import com.telriro.teacher.ui.user.activity.OrzLinkNameSettingActivity
import com.telriro.teacher.view.customView.CustomSettingItemView
import com.tencent.mmkv.MMKV
import files.FileUtils
import request.RequestParams
import util.task.TaskRunnable
import java.io.File

/**
 * The primary constructor is private, so each code reaches `onClick` only with the object type its
 * matching secondary constructor accepts; a mismatched pair would fail at the cast.
 */
class ActionClickListener private constructor(
    @JvmField val actionType: Int,
    @JvmField val ref: Any
) : DialogInterface.OnClickListener, View.OnClickListener {

    /**
     * The notification code has no branch of its own and is handled by the `else` branch of the
     * dialog click.
     */
    constructor(shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest) : this(TYPE_NOTIFICATIONS, shouldRequest)

    constructor(holder: ImageRecyclerAdapter.CameraViewHolder) : this(TYPE_CAMERA, holder)

    constructor(activity: SettingMainActivity) : this(TYPE_CLEAN_CACHE, activity)

    constructor(activity: OrzLinkNameSettingActivity) : this(TYPE_LINK_NAME, activity)

    constructor(popup: DatePickerPopup) : this(TYPE_DATE_CONFIRM, popup)

    constructor(popup: TimeRangePopup) : this(TYPE_TIME_RANGE_CONFIRM, popup)

    companion object {
        private const val TYPE_NOTIFICATIONS = 3
        private const val TYPE_LINK_NAME = 2
        private const val TYPE_CAMERA = 0
        private const val TYPE_CLEAN_CACHE = 1
        private const val TYPE_DATE_CONFIRM = 4
        private const val TYPE_TIME_RANGE_CONFIRM = 5
    }

    /**
     * The button index is ignored: whatever button this listener is attached to runs the action,
     * and each branch dismisses the dialog before doing its work.
     */
    override fun onClick(dialog: DialogInterface, whichButton: Int) {
        when (actionType) {
            TYPE_CAMERA -> {
                val holder = ref as ImageRecyclerAdapter.CameraViewHolder
                dialog.dismiss()
                // The request code 2 comes back in the activity's permission result callback,
                // which must match it to tell this request apart from others.
                ActivityCompat.requestPermissions(
                    holder.adapter.mActivity,
                    arrayOf(Manifest.permission.CAMERA),
                    2
                )
            }
            TYPE_CLEAN_CACHE -> {
                val act = ref as SettingMainActivity
                dialog.dismiss()
                try {
                    // Both tasks are only scheduled here; the file deletions below run at once on
                    // the calling thread. A scheduling failure is printed and the cleanup still
                    // goes on.
                    ThreadUtils.runOnUiThread(DeferredAction(act))
                    TaskExecutor.workerPool.execute(TaskRunnable(act))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                deleteRecursively(act.cacheDir)
                if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                    // The external cache is cleared only while shared storage is mounted.
                    deleteRecursively(act.externalCacheDir)
                }
                val folder = StoragePaths.rootDir
                val folderFile = File(folder)
                if (folderFile.exists()) {
                    folderFile.listFiles(ApkFileFilter)
                    try {
                        val fileName = StoragePaths.apkPath
                        val file = File(fileName)
                        if (file.exists()) {
                            // The downloaded package is kept only when it is newer than the
                            // installed app. For example, an archive with version 40 beside an
                            // installed 41 is deleted, and an unreadable archive counts as version
                            // 0, so it is deleted too.
                            val archiveInfo = act.packageManager.getPackageArchiveInfo(
                                fileName!!,
                                PackageManager.GET_ACTIVITIES
                            )
                            val versionCode = archiveInfo?.versionCode ?: 0
                            val pi = act.packageManager.getPackageInfo(act.packageName, 0)
                            val versionCodeLocal = pi.versionCode
                            if (versionCode <= versionCodeLocal) {
                                file.delete()
                            }
                        }
                    } catch (e: PackageManager.NameNotFoundException) {
                        e.printStackTrace()
                    }
                }
                val pathC = MyApplication.getAppContext().externalCacheDir
                // The player cache lives in a "video" folder beside the external cache directory.
                // When no external cache directory exists, the fixed video cache path is used
                // instead.
                val playerDir = if (pathC == null) File(StoragePaths.videoCacheDir) else File(pathC.parentFile, "video")
                if (playerDir.exists()) {
                    // The size is in whole megabytes, truncated, so 699.9 MB counts as 699 and
                    // takes the age-based branch.
                    val dirSize = getDirSize(playerDir) / 1024 / 1024
                    val cacheVideoFiles: List<File>?
                    var index: Int
                    var size: Int
                    if (dirSize >= 700) {
                        // Over the limit: drop the first two fifths of the listed files
                        cacheVideoFiles = listSortedFiles(playerDir)
                        if (cacheVideoFiles != null) {
                            // For example, 12 files give 12*2/5 = 4, so the first four in the
                            // listed order are deleted. With fewer than three files the index is 0
                            // and nothing is removed.
                            index = cacheVideoFiles.size * 2 / 5
                            size = 0
                            while (size < index) {
                                val videoFile = cacheVideoFiles[size]
                                videoFile.delete()
                                ++size
                            }
                        }
                    } else {
                        // Under the limit: drop files last modified at least three days ago
                        cacheVideoFiles = listSortedFiles(playerDir)
                        if (cacheVideoFiles != null) {
                            val now = System.currentTimeMillis()
                            for (cachedFile in cacheVideoFiles) {
                                val elapsed = now - cachedFile.lastModified()
                                // The age is counted in whole days, rounded down, and a timestamp
                                // in the future counts as 0 days. A file 2.9 days old is therefore
                                // kept.
                                val days = if (elapsed < 0L) 0 else (elapsed / 86400000L).toInt()
                                if (days >= 3) {
                                    cachedFile.delete()
                                }
                            }
                        }
                    }
                }
                val recordfileDir = StoragePaths.recordDir
                val recordfileDirSize = getDirSize(File(recordfileDir))
                val voicefileDir = (StoragePaths.rootDir + "cache/voice/")
                val voicefileDirSize = getDirSize(File(voicefileDir))
                val videofileDir = (StoragePaths.rootDir + "cache/video/")
                val videofileDirSize = getDirSize(File(videofileDir))
                // When all three folders are empty or missing, deletion is skipped; either way the
                // same success toast is shown.
                if (recordfileDirSize + voicefileDirSize + videofileDirSize <= 0L) {
                    ToastUtils.showShort(
                        "缓存清理成功"
                    )
                } else {
                    FileUtils.delete(File(recordfileDir))
                    FileUtils.delete(File(StoragePaths.rootDir + "cache/voice/"))
                    FileUtils.delete(File(StoragePaths.rootDir + "cache/video/"))
                    Runtime.getRuntime().gc()
                    ToastUtils.showShort(
                        "缓存清理成功"
                    )
                }
                // The cache-size label is recomputed after cleanup; a missing view or a failed
                // cast is printed rather than thrown.
                try {
                    (act.findViewById<View>(R.id.item_clear_cache) as CustomSettingItemView).setTipStr(
                        getCacheSize(act))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            TYPE_LINK_NAME -> {
                val activity = ref as OrzLinkNameSettingActivity
                dialog.dismiss()
                val tempParam = RequestParams(null)
                // The name is trimmed before it is sent, and the token falls back to an empty
                // string when none is stored.
                tempParam.put("linkman", activity.findViewById<EditText>(R.id.edt_linkMan_input).text.toString().trim())
                val userLoginInfo = MMKV.mmkvWithID("userLoginInfoFile")
                tempParam.put("token", userLoginInfo.decodeString("userToken", ""))
                activity.presenter.save(tempParam)
            }
            else -> {
                // This branch serves the notification code, the only dialog code without its own
                // branch; it passes false to the rationale's `again`.
                val permissionHelper = ref as PermissionUtils.OnRationaleListener.ShouldRequest
                dialog.dismiss()
                permissionHelper.again(false)
            }
        }
    }

    /**
     * Confirm button of a picker popup: the popup closes and hands its choice to its callback.
     */
    override fun onClick(v: View) {
        // Codes other than the two popup confirmations do nothing on a view click.
        when (actionType) {
            TYPE_DATE_CONFIRM -> {
                val popup = ref as DatePickerPopup
                popup.dismiss()
                // The callback is optional; the popup is dismissed whether or not one is set.
                popup.callback?.onDateSelected(popup.startCalendar.time)
            }
            TYPE_TIME_RANGE_CONFIRM -> {
                val popup = ref as TimeRangePopup
                popup.dismiss()
                popup.callback?.onRangeSelected(popup.startHour, popup.startMinute, popup.endHour, popup.endMinute)
            }
        }
    }
}
