/*
 * Handles the outcome of the export request for ClassExamRecordListActivity. Cancel, error and
 * success each call the activity's setLoadStatus. An error is logged and shown in an error
 * snackbar, while a success shows a snackbar, a toast with the saved path, and turns select mode
 * off.
 */
package com.telriro.teacher.ui.classManager.activity

import com.blankj.utilcode.util.LogUtils
import com.telriro.teacher.utils.okhttp.callback.FilePathCallback
import kotlinx.android.synthetic.main.activity_class_exam_record_list.*
import okhttp3.Call
import com.blankj.utilcode.util.SnackbarUtils
import app.util2.showLongToast

/**
 * defaultName is passed to FilePathCallback; the activity is held so its views and selectBar can
 * be updated.
 */
class ExportRecordCallback(defaultName: String,val activity: ClassExamRecordListActivity) : FilePathCallback(defaultName) {
    override fun onCancel(call: Call?, id: Int) {
        super.onCancel(call, id)
        activity.setLoadStatus()
    }
    override fun onError(call: Call?, e: Exception?, id: Int) {
        super.onError(call, e, id)
        activity.setLoadStatus()
        LogUtils.e("导出失败:${e?.toString()}")
        val statusViewHelper = SnackbarUtils.with(activity.rcv)
        statusViewHelper.setMessage("记录导出失败！")
        statusViewHelper.showError(false)

    }

    /**
     * response is the saved file's path, which is shown in a long toast.
     */
    override fun onResponse(response: String, id: Int) {
        super.onResponse(response, id)
        activity.setLoadStatus()
        val statusViewHelper = SnackbarUtils.with(activity.rcv)
        statusViewHelper.setMessage("记录导出成功！")
        statusViewHelper.showSuccess(true)
        showLongToast(activity, "保存路径为：$response")
        //取消选中
        activity.selectBar?.setSelected(false)
    }

}
