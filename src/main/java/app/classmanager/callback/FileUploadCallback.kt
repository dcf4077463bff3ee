/*
 * Reacts to the end of a batch attachment upload. Each uploaded file is paired with the adapter
 * row of the same local path. Its local copy is hashed with MD5 on the IO dispatcher, and an entry
 * with name, access URL, remark and hash is collected. The list is signed with the stored token
 * and class id and submitted through the activity's presenter. A failed upload shows a toast, and
 * both outcomes clear the loading state.
 */
package app.classmanager.callback

import androidx.lifecycle.lifecycleScope
import app.consumer.LoadResultConsumer
import app.consumer.ShareResultConsumer
import app.helpers.SchedulerUtil
import app.json.RequestParams
import app.listener.UploadListener
import app.rx.ApiServiceHolder
import app.util2.buildSignedForm
import app.util2.getValueOrDefault
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.StringUtils
import com.telriro.teacher.base.bean.UploadFileInfo
import com.telriro.teacher.ui.classManager.activity.AddClassFileUploadActivity
import com.tencent.mmkv.MMKV
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.security.DigestInputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class FileUploadCallback(private val activity: AddClassFileUploadActivity) : UploadListener {

    override fun onUploadSuccess(time: String, count: String) {

    }

    override fun onProgress(current: Int, total: Long, progress: Long) {

    }

    override fun onFilesUploaded(fileInfo: MutableList<UploadFileInfo>?) {
        // 上传成功后隐藏加载弹窗
        activity.setLoadStatus()

        // Without an adapter or with an empty or null file list, nothing is submitted and only the
        // loading state is cleared.
        if (activity.adapter != null && fileInfo != null && fileInfo.isNotEmpty()) {
            activity.lifecycleScope.launch(Dispatchers.Main) {
                val result: MutableList<Map<String, Any?>> = mutableListOf()
                for (file in fileInfo) {
                    for (item in activity.adapter!!.data) {
                        // A row with no filePath compares as "-1", so it matches only a file whose
                        // path is that literal string.
                        if (file.filePath == getValueOrDefault(item, "filePath", "-1")) {
                            val map: MutableMap<String, Any?> = HashMap()
                            map["name"] = file.fileName ?: ""
                            map["path"] = file.accessUrl ?: ""
                            map["remark"] = getValueOrDefault(item, "remark", "")
                            // 在IO线程计算文件MD5
                            val md5Result = async(Dispatchers.IO) {
                                val filePath = file.filePath
                                // A blank or whitespace path skips hashing and leaves digest null.
                                val md5File = if (StringUtils.isSpace(filePath)) null else File(filePath)
                                var digest: ByteArray? = null
                                if (md5File != null) {
                                    var stream: FileInputStream? = null
                                    try {
                                        stream = FileInputStream(md5File)
                                        val digestStream = DigestInputStream(stream, MessageDigest.getInstance("MD5"))
                                        val buffer = ByteArray(262144)
                                        // The loop body is empty because each read through the
                                        // DigestInputStream feeds its bytes into the MD5 digest.
                                        // The loop stops once read returns 0 or -1.
                                        while (digestStream.read(buffer) > 0) {
                                        }
                                        // This is reached only after the whole file is read. On a
                                        // missing algorithm or a read error, digest stays null.
                                        digest = digestStream.messageDigest.digest()
                                    } catch (e: NoSuchAlgorithmException) {
                                        e.printStackTrace()
                                    } catch (e: IOException) {
                                        e.printStackTrace()
                                    } finally {
                                        try {
                                            stream?.close()
                                        } catch (e: IOException) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                                ConvertUtils.bytes2HexString(digest)
                            }
                            // Awaiting inside the loop hashes the files one after another while
                            // the main thread stays free.
                            map["md5"] = md5Result.await()

                            result.add(map)
                            // Only the first matching row is used, so each uploaded file adds at
                            // most one entry. A file that matches no row is left out.
                            break
                        }
                    }
                }

                // 准备请求参数
                val requestParams = RequestParams(null)

                // The token is read from the userLoginInfoFile MMKV store and defaults to an empty
                // string.
                requestParams.put("token", MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", ""))

                requestParams.put("classId", activity.classId)
                requestParams.putList(result)

                val presenter = activity.presenter
                // The view is checked before the loading dialog is shown and the request is
                // started.
                presenter.checkViewAttached()
                presenter.view?.showLoading("保存数据...")

                val disposable = ApiServiceHolder.service.addBusinessDataSubmit(
                    requestParams.buildSignedForm()
                )
                    .compose(SchedulerUtil.ioToMain())
                    .subscribe(
                        LoadResultConsumer(presenter),
                        ShareResultConsumer(presenter)
                    )

                // The disposable is handed to the presenter, which keeps the request's
                // subscription.
                presenter.addSubscription(disposable)

            }
        }
    }

    override fun onFail() {
        ToastUtils.showShort("附件上传失败!")
        activity.setLoadStatus()
    }
}
