/*
 * Handles a single avatar upload for the settings screen. On success it records the returned URL
 * on the activity and sends it to the activity's presenter. On failure it shows a toast and resets
 * the activity's load status. Progress updates and multi-file results are ignored.
 */
package app.setting.upload

import app.callback.UploadCallback
import app.helpers.MmkvStringReader
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.telriro.teacher.base.bean.UploadFileInfo
import com.telriro.teacher.ui.setting.activity.SettingMainActivity
import com.tencent.mmkv.MMKV
import request.RequestParams

/**
 * 上传头像回调
 * @property activity SettingMainActivity
 */
class AvatarUploadCallback(@JvmField val activity: SettingMainActivity) : UploadCallback {

    override fun onProgress(position: Int, progress: Long, size: Long) {}

    override fun onUploadSuccess(filePath: String, fileUrl: String) {
        LogUtils.d("上传图片返回的路径:" + fileUrl)
        activity.uploadedPath = fileUrl
        val decodeString =
            MMKV.mmkvWithID("userLoginInfoFile")?.decodeString("userRule", "")
        // The userRule value read from the userLoginInfoFile store picks the request. A match
        // sends logoPath through save. Anything else, including a missing store that yields null,
        // sends headPicture through update. Both requests also get a token entry through
        // MmkvStringReader.readInto.
        if (decodeString == "orz") {
            activity.presenter.save(RequestParams(null).apply {
                put("logoPath", fileUrl)
                MmkvStringReader.readInto(
                    "userLoginInfoFile", "userToken", "",
                    "mmkvWithID(USER_LOGIN_FI…codeString(KEY_TOKEN, \"\")", this, "token"
                )
            })
        } else {
            activity.presenter.update(RequestParams(null).apply {
                put("headPicture", fileUrl)
                MmkvStringReader.readInto(
                    "userLoginInfoFile", "userToken", "",
                    "mmkvWithID(USER_LOGIN_FI…codeString(KEY_TOKEN, \"\")", this, "token"
                )
            })
        }
    }

    override fun onFilesUploaded(uploadFileInfoLists: List<UploadFileInfo>) {}

    override fun onFail() {
        ToastUtils.showShort("上传失败，请稍后重试!")
        activity.setLoadStatus()
    }
}
