package app.classmanager.callback

import com.blankj.utilcode.util.LogUtils as g_2
import com.telriro.teacher.ui.classManager.activity.ClassPhotosMainActivity
import java.io.File
import kotlin.jvm.internal.Ref
import yc.b_2

/**
 * Every instance shares one counter and file list. uploadImages runs once after total callbacks,
 * whether they succeed or fail.
 */
internal class PhotoDownloadCallback(
    private val counter: Ref.IntRef,
    private val files: ArrayList<File>,
    private val total: Int,
    private val activity: ClassPhotosMainActivity
) : b_2 {
    override fun onStart() {}

    /**
     * Failures still count toward total, so one bad download can't stall the upload.
     */
    override fun a(e: Throwable) {
        g_2.d("onError：$e")
        counter.element++
        if (counter.element == total) activity.uploadImages(files)
    }

    override fun b(file: File) {
        counter.element++
        files.add(file)
        if (counter.element == total) activity.uploadImages(files)
    }
}
