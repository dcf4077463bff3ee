package upload

import android.util.Base64
import app.callback.UploadCallback
import app.rx.ApiServiceHolder
import app.util2.buildSignedForm
import com.telriro.teacher.base.bean.UploadFileInfo
import com.tencent.mmkv.MMKV
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import request.RequestParams
import java.io.File

/**
 * 上传本地文件到服务器（接口 file/upload），上传结果交给 [UploadCallback]。
 */
object FileUploadHelper {

    /**
     * Uploads the files one after another on the io scheduler. Each uploaded file gets the path
     * the server gave (cosPath, accessUrl) and its address (fileUrl), and is reported with
     * onProgress and onUploadSuccess; at the end onFilesUploaded gets the whole list, or onFail is
     * called once when a file cannot be read or the server refuses it. Callbacks run on the main
     * thread.
     */
    @JvmStatic
    fun uploadFiles(files: List<UploadFileInfo>, callback: UploadCallback) {
        val token = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: ""
        Observable.fromIterable(files.withIndex())
            .concatMap { (index, info) ->
                val file = File(info.filePath ?: "")
                val params = RequestParams(null)
                    .put("token", token)
                    .put("fileName", file.name)
                    .put("content", Base64.encodeToString(file.readBytes(), Base64.NO_WRAP))
                ApiServiceHolder.service.uploadFile(params.buildSignedForm()).map { reply ->
                    if (reply.code != "0000") throw IllegalStateException(reply.message)
                    val path = reply.outPojoWithDef("path", "")
                    info.cosPath = path
                    info.accessUrl = path
                    info.fileUrl = reply.outPojoWithDef("url", path)
                    Triple(index, info, file.length())
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { (index, info, size) ->
                    callback.onProgress(index, size, size)
                    callback.onUploadSuccess(info.fileName ?: "", info.fileUrl ?: "")
                },
                { callback.onFail() },
                { callback.onFilesUploaded(files) },
            )
    }
}
