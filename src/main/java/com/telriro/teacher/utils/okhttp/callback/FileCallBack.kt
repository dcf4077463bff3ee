/*
 * Streams a download body into the file named by setDestFile on the thread running
 * parseNetworkResponse, and posts each chunk's progress to the main thread through
 * OkHttpUtils.postMainThread, so the destination must be set before the response is parsed.
 */
package com.telriro.teacher.utils.okhttp.callback

import com.telriro.teacher.utils.okhttp.OkHttpUtils
import okhttp3.Response
import java.io.File

/**
 * 下载文件：响应内容写入 [setDestFile] 指定的文件，结果为该文件
 */
abstract class FileCallBack : Callback<File>() {
    private var destDir: String? = null
    private var destName: String = ""

    /**
     * 保存的目录与文件名
     */
    fun setDestFile(dir: String?, name: String) {
        destDir = dir
        destName = name
    }

    /**
     * 下载进度（主线程）：progress 为 0 到 1，total 为总字节数
     */
    open fun inProgress(progress: Float, total: Long, id: Int) {}

    override fun parseNetworkResponse(response: Response, id: Int): File {
        val body = response.body()!!
        // contentLength is -1 when the size is unknown, and progress then stays 0.
        val total = body.contentLength()
        val file = File(destDir, destName)
        file.parentFile?.mkdirs()
        var current = 0L
        body.byteStream().use { input ->
            file.outputStream().use { output ->
                val buffer = ByteArray(8192)
                var count = input.read(buffer)
                while (count >= 0) {
                    output.write(buffer, 0, count)
                    current += count
                    // Example: 4096 of 16384 bytes gives 0.25.
                    val progress = if (total > 0) current.toFloat() / total else 0f
                    // progress is a new val for each chunk, so each posted lambda reports its own
                    // value.
                    OkHttpUtils.postMainThread.post { inProgress(progress, total, id) }
                    count = input.read(buffer)
                }
            }
        }
        return file
    }
}
