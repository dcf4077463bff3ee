/*
 * Helpers for measuring and clearing storage: recursive delete, a listing sorted by modification
 * time, recursive size totals, and formatting of byte counts into B, KB, MB, GB or TB.
 * getCacheSize sums getDirSize over the internal cache, adds the external cache only while
 * external storage is mounted, and formats the total.
 */
package app.export

import android.annotation.SuppressLint
import android.content.Context
import android.os.Environment
import java.io.File
import java.math.BigDecimal
import java.util.Arrays
import java.util.Collections

/**
 * 描述：内部存储缓存
 */

/**
 * 删除
 */
@SuppressLint("ObsoleteSdkInt")
fun deleteRecursively(dir: File?): Boolean {
    if (dir != null && dir.isDirectory) {
        // Children go first because File.delete fails on a non-empty directory. Their own results
        // are ignored.
        for (file in dir.list()) {
            deleteRecursively(File(dir, file))
        }
        return dir.delete()
    }
    // A plain file is deleted directly, and null gives false.
    return dir != null && dir.delete()
}

/**
 * 获取按修改时间排序的文件列表
 */
fun listSortedFiles(dir: File): List<File>? {
    val listed = dir.listFiles()
    return if (listed != null) {
        val files = ArrayList(Arrays.asList(*listed))
        // Sorted oldest first. The result is null when the directory cannot be listed.
        Collections.sort(files, FileModifiedComparator)
        files
    } else null
}

/**
 * 取得文件夹大小
 * @param f 文件夹
 */
@SuppressLint("ObsoleteSdkInt")
fun getDirSize(f: File?): Long {
    if (f == null) return 0
    var size: Long = 0
    val fList: Array<out File>
    try {
        // listFiles is null for a plain file or an unreadable directory. Those count as 0 rather
        // than as their length.
        fList = f.listFiles() ?: return 0
        for (i in fList.indices) {
            size += if (fList[i].isDirectory) {
                getDirSize(fList[i])
            } else {
                fList[i].length()
            }
        }
    } catch (e: Exception) {
        // A failure partway through returns the bytes summed so far.
        e.printStackTrace()
    }

    return size
}

/**
 * 格式化单位
 * size=文件大小
 */
fun formatSize(size: Double): String {
    var kiloByte = size / 1024
    if (kiloByte < 1) {
        // Below 1024 the raw double is printed, so 512 gives "512.0B".
        return "" + size + "B"
    }

    var megaByte = kiloByte / 1024
    if (megaByte < 1) {
        // Rounded to two decimals, half up: 1536 bytes is 1.5 KB and shows as "1.50KB".
        val result1 = BigDecimal(java.lang.Double.toString(kiloByte))
        return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB"
    }

    var gigaByte = megaByte / 1024
    if (gigaByte < 1) {
        val result2 = BigDecimal(java.lang.Double.toString(megaByte))
        return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB"
    }

    var teraBytes = gigaByte / 1024
    if (teraBytes < 1) {
        val result3 = BigDecimal(java.lang.Double.toString(gigaByte))
        return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB"
    }
    // There is no unit above TB, so 2048 TB prints as "2048.00TB".
    val result4 = BigDecimal(teraBytes)
    return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB"
}

/**
 * The extension form of [formatSize], for any number of bytes.
 */
fun Number.formatSize(): String = formatSize(toDouble())

/**
 * 获取缓存大小
 */
fun getCacheSize(context: Context): String {

    var totalSize: Double = getDirSize(context.cacheDir).toDouble()  //获取内部缓存的大小

    val state = Environment.getExternalStorageState()

    if (Environment.MEDIA_MOUNTED == state) {
        totalSize += getDirSize(context.externalCacheDir).toDouble() //获取外部缓存大小
    }
    return formatSize(totalSize)
}

/** [formatSize] of a size in bytes. */
fun Int.formatSize(): String = formatSize(toDouble())
