/*
 * Reacts to the outcome of a batch photo upload on the class photos screen. When the files finish,
 * it gathers their access URLs and sends them, with the login token and the class id, to
 * saveClassPhotos through the screen's presenter, whose consumers handle the reply. On failure it
 * clears the loading state and shows a snackbar. Per-file success and progress events are ignored.
 */
package app.classmanager.callback

import androidx.recyclerview.widget.RecyclerView
import app.callback.UploadCallback
import app.helpers.MmkvStringReader
import app.helpers.SchedulerUtil
import app.loader.ErrorConsumer2
import app.loader.ResponseConsumer
import app.network.RequestParams
import app.rx.ApiServiceHolder
import app.util2.buildSignedForm
import com.blankj.utilcode.util.SnackbarUtils
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.bean.UploadFileInfo
import com.telriro.teacher.ui.classManager.activity.ClassPhotosMainActivity
import com.telriro.teacher.ui.classManager.activity.getPresenter

class PhotoUploadCallback(
    val activity: ClassPhotosMainActivity,
) : UploadCallback {
    override fun onFilesUploaded(list: List<UploadFileInfo?>?) {
        val activity = activity
        // A null list means there is nothing to save: the toast is shown, loading is switched off,
        // and no request is made. An empty but non-null list still goes on and sends an empty URL
        // list.
        if (list == null) {
            ToastUtils.showShort("成功上传图片数为0!")
            activity.changeLoadingState(false)
            return
        }

        val urls = ArrayList<String>()
        // Entries that are null or have no accessUrl are skipped, so a list of [one with url a,
        // null, one without url] yields just [a].
        for (item in list) {
            val accessUrl = item?.accessUrl
            if (accessUrl != null) {
                urls.add(accessUrl)
            }
        }

        val presenter = activity.getPresenter()
        val params = RequestParams(null)
        // Reads the saved login token and stores it under "token"
        MmkvStringReader.put(
            "userLoginInfoFile",
            "userToken",
            "",
            "mmkvWithID(USER_LOGIN_FI…codeString(KEY_TOKEN, \"\")",
            params,
            "token",
        )
        params.put("classId", activity.classId)
        params.putList(urls as MutableList<String?>?)
        // Called before the presenter's view is read for showLoading.
        presenter.checkViewAttached()
        presenter.view?.showLoading("保存中...")

        val observable = SchedulerUtil.applySchedulers(
            ApiServiceHolder.service.saveClassPhotos(params.buildSignedForm()),
            "RetrofitManager.service.…chedulerUtils.ioToMain())",
        )
        val subscribe = observable.subscribe(
            ResponseConsumer(presenter, 1),
            ErrorConsumer2(presenter, 1),
        )
        // The subscription is handed to the presenter rather than kept by this callback.
        presenter.addSubscription(subscribe)
    }

    override fun onUploadSuccess(path: String?, url: String?) {}

    override fun onProgress(requestId: Int, uploaded: Long, total: Long) {}

    override fun onFail() {
        val activity = activity
        activity.changeLoadingState(false, null, LoadStatus.OPERATE)
        SnackbarUtils.with(activity.findViewById<RecyclerView>(R.id.rcv)).apply {
            setMessage("上传失败!")
            show(true)
        }
    }
}
