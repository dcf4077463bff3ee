/*
 * Fixes the app's file locations once, when the object loads. rootDir is the parent of the
 * external cache directory when external storage is usable, else the internal files directory.
 * Every other path except uploadDir hangs under it, and uploadDir embeds the load-time date as
 * yyyyMMdd.
 */
package app.export

import app.common.DateFormatter
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.SDCardUtils

object StoragePaths {
    val instance: StoragePaths? = null

    var rootDir: String = run {
        var path = ""
        if (SDCardUtils.isSDCardEnableByEnvironment()) {
            val externalCacheDir = Utils.getApp().externalCacheDir
            if (externalCacheDir != null) {
                path = externalCacheDir.parentFile?.absolutePath ?: ""
            }
        }
        // 外部目录不可用时改用应用内部目录
        if (path.isEmpty()) {
            path = Utils.getApp().filesDir?.absolutePath ?: ""
        }
        path
    }

    /**
     * These paths are built from rootDir at initialization, so reassigning rootDir later leaves
     * them unchanged.
     */
    var videoCacheDir = "$rootDir/cache/video/"

    var tempDir = "$rootDir/temp/"

    /** 上传前压缩的相片 */
    val compressDir = "$rootDir/temp/compress/"

    @JvmField
    val recordDir = "$rootDir/record/"
    val downloadDir = "$rootDir/download/files/"

    val uploadDir = "/apiUpload/android/" + DateFormatter.format(System.currentTimeMillis(), "yyyyMMdd") + "/"
    val apkPath = "$rootDir/example_app.apk"
    val sharePromoCodePath = "$tempDir" + "share_promo_code.png"
}
