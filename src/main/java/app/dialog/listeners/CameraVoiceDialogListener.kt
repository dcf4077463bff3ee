/*
 * Handles dialog confirmation for three screens and again picks the action by which lateinit field
 * the constructor set, checked in the order recording, teacher, image grid. For a voice recording
 * it shows a loading state and uploads the file at the activity's voicePath; a callback bound to
 * that activity receives the result. For adding a teacher it reads the phone and name inputs into
 * a token-signed request, shows a loading state and subscribes success and error consumers through
 * the presenter. For the image grid it only reports that the camera cannot be opened.
 */
package app.dialog.listeners

import accountpresenter.AddTeacherErrorConsumer
import accountpresenter.AddTeacherSuccessConsumer
import android.content.DialogInterface
import android.widget.EditText
import android.widget.Toast
import app.rx.ApiServiceHolder
import app.util2.buildSignedForm
import com.lzy.imagepicker.ui.ImageGridActivity
import com.telriro.teacher.R
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.ui.account.activity.AddTeacherActivity
import com.telriro.teacher.ui.vocabulary.activity.VocabularyVoiceRecordDetailActivity
import com.tencent.mmkv.MMKV
import voicerecord.RecordUploadCallback
import request.RequestParams
import app.helpers.SchedulerUtil
import upload.FileUploadHelper

class CameraVoiceDialogListener: DialogInterface.OnClickListener {

    private lateinit var mVocabularyRecordDetailActivity: VocabularyVoiceRecordDetailActivity
    private lateinit var mAddTeacherActivity: AddTeacherActivity
    private lateinit var mImageGridActivity: ImageGridActivity

    constructor(mVocabularyRecordDetailActivity: VocabularyVoiceRecordDetailActivity) {
        this.mVocabularyRecordDetailActivity = mVocabularyRecordDetailActivity
    }

    constructor(mAddTeacherActivity: AddTeacherActivity) : super() {
        this.mAddTeacherActivity = mAddTeacherActivity
    }

    constructor(mImageGridActivity: ImageGridActivity) : super() {
        this.mImageGridActivity = mImageGridActivity
    }

    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (::mVocabularyRecordDetailActivity.isInitialized) {
            dialog!!.dismiss()
            // 显示提示框
            mVocabularyRecordDetailActivity.showLoading(true, "正在上传录音文件...")
            // 上传录音文件
            FileUploadHelper.upload(mVocabularyRecordDetailActivity.voicePath, RecordUploadCallback(mVocabularyRecordDetailActivity))
        } else if (::mAddTeacherActivity.isInitialized) {
            dialog!!.dismiss()
            val presenter = mAddTeacherActivity.presenter
            val params = RequestParams(null).apply {
                val token: String = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: ""
                put("token", token)
                // The phone is trimmed, but the teacher name is sent exactly as typed. Both casts
                // assume these cached view ids are EditText widgets, and a cast throws if they are
                // not.
                put("phone", (mAddTeacherActivity.findCachedView(R.id.edt_phone) as EditText).text.toString().trim())
                put("teacherName", (mAddTeacherActivity.findCachedView(R.id.edt_teacher_name) as EditText).text.toString())
            }
            presenter.checkViewAttached()
            // This loading call passes LoadStatus.OPERATE, unlike the single-argument showLoading
            // used by the other listeners' request branches.
            presenter.view?.showLoading("请求中...", LoadStatus.OPERATE)
            // Creates the lazily initialized model before the request
            presenter.model
            val requestBody = params.buildSignedForm()
            val observable = ApiServiceHolder.service.addOrzTeacher(requestBody).compose(SchedulerUtil.ioToMain())
            // The success and error consumers both hold the presenter, so the request's outcome is
            // reported back through it rather than through this listener.
            val disposable = observable.subscribe(AddTeacherSuccessConsumer(presenter), AddTeacherErrorConsumer(presenter))
            presenter.addSubscription(disposable)
        } else if (::mImageGridActivity.isInitialized) {
            dialog!!.dismiss()
            // The message says the camera cannot be opened because the permission is denied.
            Toast.makeText(mImageGridActivity.applicationContext, "权限被禁止，无法打开相机", Toast.LENGTH_SHORT).show()
        }
    }
}
