/*
 * Lets a teacher pick files from storage, list them, and upload them for the class whose id
 * arrives in the launching intent. Each picked file (request code 1000) is resolved from its
 * content URI to a file and added to the adapter as a map row, after which updateUploadState
 * enables or disables the upload button. That button's enabled state also decides whether leaving
 * the page asks for confirmation. Upload maps the rows to UploadFileInfo and hands them to
 * FileUploadHelper, and onBind reacts to the result codes.
 */
package com.telriro.teacher.ui.classManager.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.transition.Slide
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.classmanager.callback.FileUploadCallback
import callback.StoragePermissionCallback
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.bean.UploadFileInfo
import com.telriro.teacher.base.event.ClassFileUpdateEvent
import com.telriro.teacher.ui.classManager.adapter.AddClassFileUploadListAdapter
import com.telriro.teacher.view.LinearItemDecoration
import com.telriro.teacher.view.customView.RTextView
import app.base.listener.SettingsCallback
import app.dialog6.showDoubleToast
import app.util2.getDimenPixelSize
import app.util2.getValueOrDefault
import app.util2.reLogin
import app.util2.postDelayed
import app.util2.setViewHeight
import upload.FileUploadHelper
import app.export.PermissionHelper
import app.ui.listener.ViewEventDispatcher
import media.UriUtils
import net.RequestParams
import app.loader.DataPresenter2
import util.StatusBarUtils

class AddClassFileUploadActivity : BaseWhiteStatusActivity(), SettingsCallback, View.OnClickListener {
    /**
     * Created lazily, but the init block touches it during construction, so it exists and has this
     * activity attached before any lifecycle callback; onDestroy detaches it.
     */
    val presenter: DataPresenter2 by lazy { DataPresenter2() }
    var adapter: AddClassFileUploadListAdapter? = null

    init {
        presenter.attachView(this)
    }

    /**
     * Set in initData; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var classId: String

    /**
     * The button is enabled only when the adapter holds at least one row, and a null adapter
     * counts as empty; the status view switches between content and empty to match.
     */
    fun updateUploadState() {
        (findViewById<RTextView>(R.id.rtv_upload)).run {
            isEnabled = adapter?.data?.isNotEmpty() ?: false
            if (isEnabled) statusView?.showContent()
            else statusView?.showEmpty()
        }
    }

    /**
     * "0000" shows a toast, broadcasts ClassFileUpdateEvent(0) and leaves the page, "0003" starts
     * re-login, and any other code shows the message from the result.
     */
    override fun onBind(result: RequestParams) {
        when (result.code) {
            "0000" -> {
                ToastUtils.showShort("文件上传成功!")
                ClassFileUpdateEvent(0).sendEvent()
                exitPage()
            }
            "0003" -> reLogin()
            else -> ToastUtils.showShort(result.message)
        }
    }

    override fun onTitle(result: RequestParams, id: String) {

    }

    override fun onCancel(result: RequestParams) {

    }

    override fun getLayoutId(): Int = R.layout.activity_file_upload
    override fun initData() {
        // A missing extra becomes "", so a single isEmpty check rejects both an absent id and an
        // empty one, and the return skips any later setup.
        classId = intent?.getStringExtra("classId") ?: ""
        if (classId.isEmpty()) {
            ToastUtils.showShort("进入异常!")
            finish()
            return
        }

    }

    /**
     * These transitions are set on the same API levels where exitPage calls finishAfterTransition,
     * so the Slide exit plays there.
     */
    override fun initWindow(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.enterTransition = Slide()
            window.exitTransition = Slide()
            window.navigationBarColor = Color.WHITE
        }
    }

    override fun initView() {
        statusView?.showEmpty()
        findViewById<View>(R.id.v_state).setViewHeight(StatusBarUtils.getStatusBarHeight())
        // Turning off change animations stops rows from flashing when an item is updated in place.
        findViewById<RecyclerView>(R.id.rcv)?.itemAnimator?.run {
            (this as SimpleItemAnimator).supportsChangeAnimations = false
        }
    }

    override fun initListener() {
        super.initListener()
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<RTextView>(R.id.rtv_upload).setOnClickListener(this)
        // Starts disabled because the list starts empty; updateUploadState re-enables it once a
        // file is added.
        findViewById<RTextView>(R.id.rtv_upload).isEnabled = false
        findViewById<LinearLayout>(R.id.ll_add_record).setOnClickListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick is ignored silently, while a result that has no data URI shows a
        // failure toast.
        if (Activity.RESULT_OK != resultCode) return
        if (data == null || data.data == null) {
            ToastUtils.showShort("文件选择失败!")
            return
        }
        LogUtils.d("URI:" + data.data)
        // If the URI cannot be resolved to a file, the handler ends with the same failure toast.
        val file = UriUtils.getFile(data.data!!) ?: run {
            ToastUtils.showShort("文件选择失败!")
            return
        }
        when (requestCode) {
            1000 -> {
                // For example, /sdcard/a/report.pdf gives fileName "report", fullName
                // "report.pdf", fileSuffix "pdf" and createTime as the current epoch millis;
                // upload later reads only fileName and filePath.
                adapter?.addData(hashMapOf("filePath" to file.absolutePath, "fileName" to file.nameWithoutExtension, "fullName" to file.name,
                        "fileSuffix" to file.extension, "createTime" to System.currentTimeMillis()))

                updateUploadState()
            }
        }
    }

    override fun onBackPressed() {
        // An enabled button means there are picked rows that would be lost, so a confirmation
        // dialog is shown; otherwise the page exits at once.
        if (findViewById<RTextView>(R.id.rtv_upload).isEnabled)
            supportFragmentManager.showDoubleToast("exitActivityTips", "退出页面已编辑的内容将丢失，是否退出？", "继续编辑", "退出", false) {
                exitPage()
            }
        else exitPage()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_cancel -> onBackPressed()
            R.id.ll_add_record -> PermissionHelper.requestStoragePermissions("申请储存空间权限用于选择文件上传", StoragePermissionCallback(this))
            R.id.rtv_upload -> {
                supportFragmentManager.showDoubleToast("submitData", "确认是否上传当前选择的文件？", "继续编辑", "上传") {
                    // takeIf stops the upload when the list is null or empty, so the loading
                    // indicator appears only when an upload actually starts.
                    adapter?.data.takeIf { !it.isNullOrEmpty() }?.run {
                        // Missing keys fall back to "", and the name sent is the name without its
                        // extension.
                        val fileInfoList = map { UploadFileInfo(it.getValueOrDefault("fileName", ""), it.getValueOrDefault("filePath", "")) }
                        showLoading("正在上传文件...", LoadStatus.OPERATE)
                        FileUploadHelper.upload(fileInfoList, FileUploadCallback(this@AddClassFileUploadActivity))
                    }
                }
            }
        }
    }

    override fun onResult(result: RequestParams, tag: String, idOrContent: String) {

    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    /**
     * On older APIs this calls the superclass onBackPressed directly, which skips this class's
     * override and so cannot reopen the confirmation dialog.
     */
    fun exitPage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition()
        } else super.onBackPressed()
    }

    override fun loadData() {
        // The adapter and list are set up only once, but every call still schedules the permission
        // request below.
        if (adapter == null) {
            adapter = AddClassFileUploadListAdapter(ArrayList())
            adapter?.apply {
                // Taps on these child views are routed to ViewEventDispatcher with this activity.
                addChildClickViewIds(R.id.rtv_delete, 2131296844, R.id.rtv_download, R.id.tv_file_name)
            }?.setOnItemChildClickListener(ViewEventDispatcher(this@AddClassFileUploadActivity))
            findViewById<RecyclerView>(R.id.rcv).apply {
                layoutManager = LinearLayoutManager(this@AddClassFileUploadActivity)
                // Spacing comes from a dimension resource, and dividers are drawn before the first
                // row and after the last.
                addItemDecoration(LinearItemDecoration(this@AddClassFileUploadActivity.getDimenPixelSize(R.dimen.common_keyline_space_and_half)).apply {
                    showFirstDivider = true
                    showLastDivider = true
                })
            }.adapter = adapter
        }
        // Ask for storage access shortly after the list is set up
        postDelayed(300) {
            PermissionHelper.requestStoragePermissions("申请储存空间权限用于选择文件上传", StoragePermissionCallback(this))
        }
    }

    /** The list's adapter, as the row taps' dispatcher names it. */
    val fileAdapter: AddClassFileUploadListAdapter?
        get() = adapter
}
