/*
 * Handles the compression result of one image in a batch. The shared counter and file list let the
 * batch finish only once. Every callback, success or error, bumps the counter, and whichever
 * callback brings it to total uploads the compressed files collected so far.
 */
package app.classmanager.callback

import com.blankj.utilcode.util.LogUtils
import com.telriro.teacher.ui.classManager.activity.ClassPhotosMainActivity
import java.io.File
import kotlin.jvm.internal.Ref
import top.zibin.luban.OnCompressListener

internal class PhotoDownloadCallback(
    private val counter: Ref.IntRef,
    private val files: ArrayList<File>,
    private val total: Int,
    private val activity: ClassPhotosMainActivity
) : OnCompressListener {
    override fun onStart() {}

    override fun onError(index: Int, e: Throwable) {
        LogUtils.d("onError：$e")
        // Errors still count toward total, so the batch finishes without the failed file. With
        // total 3 and one error, the third callback uploads two files.
        counter.element++
        if (counter.element == total) activity.uploadImages(files)
    }

    override fun onSuccess(index: Int, file: File) {
        counter.element++
        files.add(file)
        // The file is added before the check, so the last success is included in the upload.
        if (counter.element == total) activity.uploadImages(files)
    }
}
