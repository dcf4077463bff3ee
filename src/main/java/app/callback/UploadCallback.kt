package app.callback

import com.telriro.teacher.base.bean.UploadFileInfo

/**
 * 上传流程 回调
 */
interface UploadCallback {

    /**
     * progress and size are Long, so they can exceed Int range.
     */
    fun onProgress(position: Int, progress: Long, size: Long)

    fun onUploadSuccess(filePath: String, fileUrl: String)

    fun onFilesUploaded(uploadFileInfoLists: List<UploadFileInfo>)

    fun onFail()
}
