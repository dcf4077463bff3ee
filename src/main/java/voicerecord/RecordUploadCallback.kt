/*
 * Reacts to the result of uploading a recording file. A successful upload with a non-empty URL is
 * followed by a signed save request that sends the URL together with activity.wordId. The response
 * or error of that request goes to the activity's dispatching and view-update consumers. An empty
 * URL or a failed upload ends with a failure toast instead. File-list and progress events are
 * ignored.
 */
package voicerecord

import android.text.TextUtils
import app.rx.ApiServiceHolder
import app.callback.UploadCallback
import com.telriro.teacher.base.bean.UploadFileInfo
import com.telriro.teacher.ui.vocabulary.activity.VocabularyVoiceRecordDetailActivity
import app.consumer.DispatchingConsumer
import app.consumer.ViewUpdateConsumer
import helpers.putAndGetToken
import request.RequestParams
import app.helpers.SchedulerUtil
import io.reactivex.internal.functions.Functions
import app.util2.buildSignedForm
import app.util2.showShortToast

/**
 * 录音上传回调处理
 */
class RecordUploadCallback(private val activity: VocabularyVoiceRecordDetailActivity) : UploadCallback {
    override fun onFilesUploaded(uploadedList: MutableList<UploadFileInfo>) {}

    override fun onUploadSuccess(originalPath: String?, url: String?) {
        if (TextUtils.isEmpty(url)) {
            activity.showShortToast("录音保存失败!")
            return
        }
        activity.showLoading("上传成功,正在保存...")
        val params = RequestParams(null)
        params.put("wordId", activity.wordId)
        val tokenParam = putAndGetToken(params, "voicePath", url, "userLoginInfoFile", "userToken", "")
        params.put("token", tokenParam)
        // ioToMain handles the response on the main thread, where the activity's views are
        // touched. Completion and subscription get no-op handlers.
        ApiServiceHolder.service
                .uploadVoiceRecord(params.buildSignedForm())
                .compose(SchedulerUtil.ioToMain())
                .subscribe(DispatchingConsumer(activity), ViewUpdateConsumer(activity), Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    override fun onProgress(position: Int, progress: Long, total: Long) {}

    override fun onFail() {
        activity.setLoadStatus()
        activity.showShortToast("录音保存失败!")
    }
}
