/*
 * Removes old APK files from a directory while it is being listed.
 */
package app.export

import java.io.File
import java.io.FilenameFilter

object ApkFileFilter : FilenameFilter {
    // 只用于删除旧的 apk 文件，不筛选出任何文件
    override fun accept(dir: File, name: String): Boolean {
        val file = File(dir, name)
        // The suffix match is case-sensitive, so a file named X.APK is kept.
        file.takeIf { it.exists() && it.isFile && "sakura.apk" != name && name.endsWith(".apk") }?.delete()
        return false
    }
}
