/*
 * Shows the detail screen for one exam record, identified by the id passed in the intent. loadData
 * sends a signed request for that record. onRetry fills the score summaries, exam info and
 * per-student score list from the response, and stores the paper and audio paths. Tapping either
 * file link runs confirmDownload, then a storage-permission check, then downloadFile. downloadFile
 * reuses a copy already in the download directory or fetches it over HTTP, and
 * saveToExternalStorage copies the result out to external storage.
 */
package com.telriro.teacher.ui.classManager.activity

import android.Manifest
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.ui.classManager.adapter.ExamRecordDetailScoreAdapter
import com.telriro.teacher.utils.okhttp.OkHttpUtils
import com.telriro.teacher.utils.okhttp.callback.MyFileCallBack
import com.vmadalin.easypermissions.EasyPermissions
import app.dialog6.showDoubleToast
import app.export.StoragePaths
import app.util2.buildSignedForm
import app.util2.getMapListByKey
import app.util2.reLogin
import app.util2.setStrikeThrough
import app.util2.setVisible
import io.reactivex.internal.functions.Functions
import app.helpers.MmkvStringReader
import app.helpers.SchedulerUtil
import http.ExportCallTag
import java.io.File
import java.io.FileInputStream
import kotlinx.android.synthetic.main.activity_class_exam_record_detail.*
import app.base.listener.ProfileCallback
import app.loader.ErrorConsumer
import app.loader.PagePresenter
import loader.ResultConsumer
import request.RequestParams
import app.rx.ApiServiceHolder
import util.DateFormatter
import com.blankj.utilcode.util.FileIOUtils
import util.FileUtils
import com.blankj.utilcode.util.SnackbarUtils
import com.blankj.utilcode.util.PathUtils

class ClassExamRecordDetailActivity : BaseWhiteStatusActivity(), ProfileCallback,
        View.OnClickListener {

    private val presenter: PagePresenter by lazy {
        PagePresenter()
    }

    /**
     * Reading the lazy presenter here creates it while the activity is being constructed and
     * attaches this activity as its view. onDestroy detaches it.
     */
    init {
        presenter.attachView(this)
    }

    /**
     * initData sets this from the intent, and loadData reads it. Reading it before initData has
     * run throws, because it is lateinit.
     */
    private lateinit var examRecordId: String
    private var scoreAdapter: ExamRecordDetailScoreAdapter?=null
    private var paperPath : String?=null
    private var voicePath: String?=null
    /**
     * Holds which file was requested, true for the paper and false for the audio, while the
     * permission dialog is open. onPermissionsGranted passes it on to downloadFile.
     */
    private var pendingPaperDownload: Boolean = false

    override fun onShow(data: RequestParams) {

    }
    override fun onHide(data: RequestParams) {
    }
    override fun onError2(data: RequestParams) {
    }
    override fun onRetry(data: RequestParams) {
        // "0000" fills the screen. "0003" starts re-login and shows the error state. Any other
        // code shows the response message and the error state.
        when (data.code) {
            "0000" -> {
                tv_avg_score.text = "${data.outPojoWithDef("avgScore","0.0")}分"
                tv_actual_avg_score.text = "${data.outPojoWithDef("actualAvgScore","0.0")}分"
                tv_record_name.text = data.outPojoWithDef("levelName","")

                tv_exam_time.text = "测试时长：${data.outPojoWithDef("examTime","0")}分钟"
                tv_exam_score.text = "总分值：${data.outPojoWithDef("paperScore","0")}分"
                // A missing examDate defaults to 0 and is still formatted, so it shows the date at
                // epoch zero rather than a blank.
                tv_exam_date.text = "考试日期：${DateFormatter.format(data.outPojoWithDef("examDate",0L).toLong(), "yyyy年MM月dd日")}"


                // A missing examType defaults to 2, so the label reads 月考. Codes outside 0–4 leave
                // the label empty.
                rtv_exam_type.text = when (data.outPojoWithDef("examType",2)) {
                    0 -> "摸底考"
                    1 -> "周考"
                    2 -> "月考"
                    3 -> "期中考"
                    4 -> "期末考"
                    else -> ""
                }

                paperPath = data.outPojoWithDef("paperPath","")
                voicePath = data.outPojoWithDef("voicePath","")

                // Each download link is shown only when its path is non-empty, so downloadFile's
                // empty-path toast only fires when a response replaced a path with an empty one.
                if (!paperPath.isNullOrEmpty()) {
                    tv_paper_file.text = "点击下载文件"
                    tv_paper_file.setStrikeThrough()
                    ll_paper_file.setVisible(true)
                } else {
                    ll_paper_file.setVisible(false)
                }
                if (!voicePath.isNullOrEmpty()) {
                    tv_audio_file.text = "点击下载文件"
                    tv_audio_file.setStrikeThrough()
                    ll_audio_file.setVisible(true)
                } else {
                    ll_audio_file.setVisible(false)
                }

                // The first successful response creates the adapter and layout manager. Later
                // responses only swap the list through setList.
                val mapList = getMapListByKey(data,"students") as MutableList<MutableMap<String,Any>>
                if(scoreAdapter==null){
                    scoreAdapter = ExamRecordDetailScoreAdapter(mapList as MutableList<Map<String, Any>>)
                    rcv.layoutManager = LinearLayoutManager(this)
                    rcv.adapter = scoreAdapter
                }else scoreAdapter?.setList(mapList)
            }
            "0003" -> {
                reLogin()
                statusView?.showError()
            }
            else -> {
                ToastUtils.showShort(data.message)
                statusView?.showError()
            }
        }
    }

    override fun initData() {
        // A missing extra becomes an empty string, which closes the screen before loadData can use
        // it.
        examRecordId = intent?.getStringExtra("examRecordId")?:""
        if(examRecordId.isEmpty()) {
            ToastUtils.showShort("进入异常!")
            finish()
            return
        }

    }

    override fun initView() {
    }

    override fun getLayoutId() =  R.layout.activity_class_exam_record_detail

    override fun initListener() {
        super.initListener()
        tv_paper_file.setOnClickListener(this)
        tv_audio_file.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_paper_file -> confirmDownload(true)
            R.id.tv_audio_file -> confirmDownload(false)
        }

    }
    /**
     * d is true for the paper file and false for the audio file. The permission is checked only
     * inside the dialog callback. Request code 1000 must match the check in onPermissionsGranted.
     */
    fun confirmDownload(d: Boolean) {
        supportFragmentManager.showDoubleToast("downloadTips","是否下载该文件？", "取消", "下载") {
            if (EasyPermissions.hasPermissions(this@ClassExamRecordDetailActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                downloadFile(d)
            } else {
                pendingPaperDownload = d
                EasyPermissions.requestPermissions(this@ClassExamRecordDetailActivity, "申请储存空间权限，用于存放下载的文件!", 1000, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }
    }


    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        super.onPermissionsGranted(requestCode, perms)
        // Other request codes are left to the base class, so only this screen's storage request
        // resumes a download.
        if (requestCode == 1000) {
            downloadFile(pendingPaperDownload)
        }
    }
    override fun loadData() {
        var params = RequestParams(null).apply {
            MmkvStringReader.readMmkvString("userLoginInfoFile", "userToken", "", "mmkvWithID(USER_LOGIN_FI\u2026codeString(KEY_TOKEN, \"\")", this, "token")
             put("examRecordId",examRecordId)
        }
        presenter.checkViewAttached()
        // The loading layout is shown before the request is subscribed, so it is visible during
        // the whole call.
        presenter.view?.showLoading("请求中...", LoadStatus.LAYOUT)
        val requestBody = params.buildSignedForm()
        val disposable = SchedulerUtil.applySchedulers(ApiServiceHolder.service.getExamRecordDetail(requestBody),
                "RetrofitManager.service.\u2026chedulerUtils.ioToMain())")
            .subscribe(ResultConsumer(presenter, 0), ErrorConsumer(presenter, 0), Functions.EMPTY_ACTION, Functions.emptyConsumer())
        // Adding the disposable to the presenter ties the request to the presenter's
        // subscriptions.
        presenter.addSubscription(disposable)
    }

    /**
     * Copies the file to the external storage root under the same name. It then asks the system to
     * scan the copy and deletes the source. If the write fails, the source stays in the download
     * directory, so the next downloadFile call reuses it instead of downloading again.
     */
    fun saveToExternalStorage(file:File?) {
        val snackbar = SnackbarUtils.with(rcv)
        snackbar.setMessage("文件下载完成!")
        snackbar.showSuccess(true)
        if(file == null)return
        val videoDir = PathUtils.getExternalStoragePath()
        if (videoDir.isNullOrEmpty()) {
            ToastUtils.showShort("手机未装载储存卡，无法储存到外置储存空间!")
            return
        }
        val inputStream = FileInputStream(file)
        val targetFile = File(videoDir, file.name)
        if(FileIOUtils.writeFileFromIS(targetFile, inputStream, false, null)) {
            ToastUtils.showShort("存放路径为：${targetFile.absolutePath}")
            //更新
           FileUtils.notifySystemToScan(targetFile)
           FileUtils.delete(file)
        }
    }
    fun downloadFile(paperType: Boolean) {
        var localUrl = if (paperType) paperPath else voicePath
        if(localUrl.isNullOrEmpty()){
            ToastUtils.showShort("资源没找到!")
            return
        }
        // Builds the local name from the file kind, the record id and the path's extension. For
        // the paper with id 42 and path /x/a.pdf, the name is 试卷文件_42.pdf. A path with no dot
        // yields 试卷文件_42 with no extension, because substringAfterLast returns the empty default.
        var saveName = "${if(paperType){"试卷文件_"}else{"音频文件_"}}$examRecordId".run {
            val extension = localUrl?.substringAfterLast(".","")
            if (extension.isNullOrEmpty())this else "$this.$extension"
        }
        var savePath = File(StoragePaths.downloadDir, saveName).absolutePath
        LogUtils.d("下载路径:${localUrl}")
        ToastUtils.showShort("文件开始下载...")

        // A file already saved under this name skips the network and goes straight to the external
        // copy.
        if (FileUtils.isFileExists(savePath)) {
            saveToExternalStorage(File(savePath))
            return
        }
        // The stored path is appended directly after the host, so it has to begin with a slash to
        // form a valid URL.
        var url = "https://media.example$localUrl"

        val fileCall = object :MyFileCallBack(){
            override fun onError(call: ExportCallTag?, e: Exception?, id: Int) {
                super.onError(call, e, id)
                LogUtils.d("下载失败：${e}")
                val snackbar = SnackbarUtils.with(rcv)
                snackbar.setMessage("文件下载失败!")
                snackbar.showError(true)
            }

            override fun onResponse(file: File?, id: Int) {
                super.onResponse(file, id)
                LogUtils.d("下载完成：${file?.absolutePath}")
                saveToExternalStorage(file)
            }

        }
        var tag =  requestTag
        if(!TextUtils.isEmpty(savePath)) {
            // The destination is split into its directory and name so the callback writes straight
            // to savePath. That is the same file the existence check above looks for next time.
            fileCall.setDestFile(File(savePath).parent,File(savePath).name)
            OkHttpUtils
                .get()
                .url(url)
                .tag(tag)
                .build()
                ?.execute(fileCall)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }
}
