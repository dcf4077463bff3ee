/*
 * Gives the last segment of a path or link, using utilcode's FileUtils.
 */
package app.file

import com.blankj.utilcode.util.FileUtils

/**
 * 文件名：路径或地址的最后一段，如 "https://media.example/v/a.mp4" 得到 "a.mp4"
 */
object FileNameHelper {

    fun fileName(path: String): String = FileUtils.getFileName(path)
}
