/*
 * After files upload, copies the access URL of any file named "paperPathName" or "voicePathName"
 * into activity.data as "paperPath" or "voicePath", then submits the scores. On failure it shows a
 * toast and sets the load status back to OPERATE.
 */
package app.classmanager.callback

import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.bean.UploadFileInfo
import com.telriro.teacher.ui.classManager.activity.ExamRecordAddScoreActivity
import app.callback.UploadCallback

//上传结果回调

class UploadResultCallback(private val activity: ExamRecordAddScoreActivity): UploadCallback {
    override fun onFilesUploaded(result: List<UploadFileInfo>?) {
        // With a null list, neither activity.data nor the submission is touched.
        result?.let {
            it.forEach {
                it?.let {
                    // Files with any other name are skipped. A later file with the same name
                    // overwrites the earlier URL.
                    if(it.fileName == "paperPathName") {
                        activity.data.put("paperPath",it.accessUrl)
                    } else if (it.fileName == "voicePathName") {
                        activity.data.put("voicePath",it.accessUrl)
                    }
                }
            }

            // Runs once after the loop, even if no file matched either name.
            activity.submitScores()
        }
    }

    override fun onFail() {
        ToastUtils.showShort("文件上传失败，考试记录添加失败!")
        activity.setLoadStatus(LoadStatus.OPERATE)
    }

    /**
     * Progress is not shown.
     */
    override fun onProgress(index: Int, progress: Long, totalSize: Long) {

    }

    override fun onUploadSuccess(path: String?, chooseKey: String?) {
    }
}
