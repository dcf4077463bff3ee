package upload

import android.os.Handler
import android.os.Looper
import app.callback.UploadCallback
import app.rx.ApiHosts
import com.telriro.teacher.base.bean.UploadFileInfo
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import request.RequestParams
import java.io.File
import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * 文件上传：把本地文件上传到应用的服务器（接口 file/upload，multipart 表单的 file 字段），服务器保存文件并答复
 * 它的存储路径 path 与访问地址 url。请求经由 OkHttp，服务器地址随 [ApiHosts] 的设置。
 *
 * 上传在后台线程依次进行，回调都在主线程调用。
 */
object FileUploadHelper {

    private const val UPLOAD_URL = "https://app-api.example/api/file/upload"

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor(ApiHosts.interceptor)
            .connectTimeout(15L, TimeUnit.SECONDS)
            .writeTimeout(60L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .build()
    }
    private val executor = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 上传一个文件：成功时回调 onUploadSuccess(本地路径, 访问地址)，失败时 onFail
     */
    fun upload(path: String, callback: UploadCallback) {
        executor.execute {
            val info = UploadFileInfo(File(path).name, path)
            val uploaded = send(info, 0, callback)
            mainHandler.post {
                if (uploaded) callback.onUploadSuccess(path, info.accessUrl) else callback.onFail()
            }
        }
    }

    /**
     * 依次上传 [files] 中每项的 filePath，上传后给该项填入 cosPath 与 accessUrl；全部成功时回调
     * onFilesUploaded(files)，有一个失败即回调 onFail，其后的文件不再上传。
     */
    fun upload(files: List<UploadFileInfo>, callback: UploadCallback) {
        executor.execute {
            val uploaded = files.withIndex().all { (index, info) -> send(info, index, callback) }
            mainHandler.post {
                if (uploaded) callback.onFilesUploaded(files) else callback.onFail()
            }
        }
    }

    /** Same as [upload] of one path, under the name some screens use. */
    fun uploadFile(path: String, callback: UploadCallback) = upload(path, callback)

    /** Same as [upload] of a list, under the name some screens use. */
    fun uploadFiles(files: List<UploadFileInfo>, callback: UploadCallback) = upload(files, callback)

    /**
     * 上传 info 的文件，成功时填入 cosPath 与 accessUrl 并报告该文件的进度；文件不存在、请求失败或服务器
     * 答复失败时返回 false
     */
    private fun send(info: UploadFileInfo, index: Int, callback: UploadCallback): Boolean {
        val file = File(info.filePath ?: return false)
        if (!file.isFile) return false
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("file", file.name, RequestBody.create(MediaType.parse("application/octet-stream"), file))
            .build()
        return try {
            client.newCall(Request.Builder().url(UPLOAD_URL).post(body).build()).execute().use { response ->
                val reply = RequestParams(response.body()?.string())
                if (!response.isSuccessful || reply.code != "0000") return false
                info.cosPath = reply.outPojoWithDef("path", "")
                info.accessUrl = reply.outPojoWithDef("url", "")
                val size = file.length()
                mainHandler.post { callback.onProgress(index, size, size) }
                true
            }
        } catch (e: IOException) {
            false
        }
    }
}
