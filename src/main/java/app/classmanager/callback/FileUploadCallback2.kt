/*
 * Receives the upload outcome for the student-information attachments and hides the loading state
 * in both cases. On success it hands the uploaded file list to the activity for submission, and on
 * failure it shows a toast instead. The per-file and progress callbacks are ignored, so only the
 * final outcome matters.
 */
package app.classmanager.callback

import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.base.bean.UploadFileInfo
import com.telriro.teacher.ui.classManager.activity.StudentInformationSupplementActivity
import app.callback.UploadCallback

internal class FileUploadCallback2(
    private val activity: StudentInformationSupplementActivity
) : UploadCallback {
    override fun onFilesUploaded(uploadedFiles: List<UploadFileInfo>) {
        // The loading state is hidden before submitting. This implementation never shows it again
        // here.
        activity.showLoadStatus(false)
        activity.submitStudentInfo(uploadedFiles)
    }

    override fun onFail() {
        ToastUtils.showShort("附件上传失败!")
        activity.showLoadStatus(false)
    }

    override fun onUploadSuccess(fileName: String, fileUrl: String) {
    }

    override fun onProgress(progress: Int, currentSize: Long, totalSize: Long) {
    }
}
