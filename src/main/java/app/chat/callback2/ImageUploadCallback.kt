/*
 * Continues a group image change after the upload. A non-empty URL is submitted as group field 4.
 * A null or empty URL, or a failed upload, shows a toast and turns off the activity's loading
 * state. Progress and batch callbacks are ignored.
 */
package app.chat.callback2

import app.callback.UploadCallback
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.telriro.teacher.base.bean.UploadFileInfo
import com.telriro.teacher.ui.txIM.activity.GroupDetailAndSettingActivity

class ImageUploadCallback(val activity: GroupDetailAndSettingActivity) : UploadCallback {
    override fun onFilesUploaded(fileInfoList: MutableList<UploadFileInfo>?) {

    }

    override fun onUploadSuccess(localPath: String?, url: String?) {
        LogUtils.d("上传图片返回的路径:" + url)
        if (url == null || url.isEmpty()) {
            ToastUtils.showShort("上传失败，请稍后重试!")
            activity.toggleLoading(false)
        } else {
            activity.submitGroupField(4, url)
        }
    }

    override fun onProgress(index: Int, progress: Long, total: Long) {

    }

    override fun onFail() {
        ToastUtils.showShort("上传失败，请稍后重试!")
        activity.toggleLoading(false)
    }


}
