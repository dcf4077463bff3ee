/*
 * Copies the response body into a file named fileName in StoragePaths.downloadDir, creating
 * missing folders first, and returns that file's absolute path as the result.
 */
package com.telriro.teacher.utils.okhttp.callback

import app.export.StoragePaths
import okhttp3.Response
import java.io.File

/**
 * 下载文件到下载目录，文件名为 [fileName]，结果为保存的路径
 */
abstract class FilePathCallback(private val fileName: String) : Callback<String>() {

    override fun parseNetworkResponse(response: Response, id: Int): String {
        val file = File(StoragePaths.downloadDir, fileName)
        file.parentFile?.mkdirs()
        response.body()!!.byteStream().use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        return file.absolutePath
    }
}
