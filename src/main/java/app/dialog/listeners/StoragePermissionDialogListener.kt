/*
 * Handles dialog confirmation for two screens, taking the teacher-detail branch when that activity
 * was supplied and otherwise the image grid branch. The teacher branch reloads details through the
 * presenter, using the stored token and the teacher id from the activity's data map, with an empty
 * id when the map lacks the key. The image grid branch asks again for storage write permission.
 */
package app.dialog.listeners

import android.Manifest
import android.content.DialogInterface
import androidx.core.app.ActivityCompat
import app.util2.getValueOrDefault
import com.lzy.imagepicker.ui.ImageGridActivity
import com.telriro.teacher.ui.account.activity.TeacherInfoDetailActivity
import com.tencent.mmkv.MMKV
import request.RequestParams

class StoragePermissionDialogListener: DialogInterface.OnClickListener {

    private lateinit var mTeacherInfoDetailActivity: TeacherInfoDetailActivity
    private lateinit var mImageGridActivity: ImageGridActivity

    constructor(mTeacherInfoDetailActivity: TeacherInfoDetailActivity) : super() {
        this.mTeacherInfoDetailActivity = mTeacherInfoDetailActivity
    }

    constructor(mImageGridActivity: ImageGridActivity) : super() {
        this.mImageGridActivity = mImageGridActivity
    }

    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (::mTeacherInfoDetailActivity.isInitialized) {
            dialog!!.dismiss()
            val presenter = mTeacherInfoDetailActivity.presenter
            presenter.loadData(RequestParams(null).apply {
                val token: String = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: ""
                put("token", token)
                put("teacherId", mTeacherInfoDetailActivity.dataMap?.getValueOrDefault("teacherId", ""))
            })
        } else if (::mImageGridActivity.isInitialized) {
            dialog!!.dismiss()
            // 这里需要重新请求权限才可以
            ActivityCompat.requestPermissions(mImageGridActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
        }
    }
}
