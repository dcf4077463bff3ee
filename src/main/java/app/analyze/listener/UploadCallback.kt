package app.analyze.listener

import app.upload.UploadListener
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.bean.UploadFileInfo
import com.telriro.teacher.ui.questionAnalyze.activity.AddAnalyzeMainActivity

/**
 * On success saves the analysis with the uploaded files; on failure shows a
 * toast and hides the loading state.
 */
internal class UploadCallback(
    private val activity: AddAnalyzeMainActivity,
) : UploadListener {
    /**
     * Per-file progress and success are ignored; only the batch result acts.
     */
    override fun onProgress(index: Int, uploadedBytes: Long, totalBytes: Long) {

    }

    override fun onFilesUploaded(files: List<UploadFileInfo>?) {
        activity.saveAnalysis(files)
    }

    override fun onUploadSuccess(fileName: String, fileUrl: String) {

    }

    /**
     * The OPERATE loading state is hidden here on failure. onFilesUploaded does not hide it.
     */
    override fun onFail() {
        ToastUtils.showShort("上传失败!")
        activity.showLoading(false, null, LoadStatus.OPERATE)
    }
}
