/*
 * Provides shared behaviour for class-file list screens: it reads the class id from the launching
 * intent, builds the file list, and offers a per-file action menu for preview, download, delete
 * and remark editing. Subclasses supply handleResult, handleTitle, handleCancel and
 * showLoadStatus, and the overridden onResult, onTitle and onCancel callbacks forward to them. A
 * DataPresenter2 is attached during construction and detached in onDestroy. initFileList must run
 * before the menu, preview or remark methods, because they read rows from adapter and do nothing
 * while it is null.
 */
package com.telriro.teacher.ui.classManager.activity

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.classmanager.callback.ClassFileDeleteAction
import callback.ClassFileItemListener
import app.classmanager.callback.DownloadConfirmAction
import app.classmanager.callback.RemarkUpdateListener
import app.classmanager.callback.ViewActionHandler
import app.dialog4.ColorResolver
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.bean.SelectItemBean
import com.telriro.teacher.mvp.eduResource.model.bean.DownloadInfo
import com.telriro.teacher.ui.classManager.adapter.ClassFileMainListAdapter
import com.telriro.teacher.view.LinearItemDecoration
import app.dialog2.InputDialog
import event.ViewEventListener
import app.export.FilePreviewHelper
import app.export.PermissionHelper
import app.filter.ListSelectPopup
import filter.showPopup
import app.base.listener.SettingsCallback
import app.loader.DataPresenter2
import network.RequestParams
import app.util2.showConfirmDialog
import app.util2.getDimenPixelSize
import app.util2.getValueOrDefault

abstract class BaseClassFileActivity : BaseWhiteStatusActivity(),
    SettingsCallback {

    // 绑定班级ID
    lateinit var classId: String
    /**
     * Set by initFileList. It stays null until then, so the row-reading methods below skip their
     * work.
     */
    var adapter: ClassFileMainListAdapter? = null

    // 已查找过的视图缓存
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Only successful lookups are cached. An id that resolves to null is looked up again on every
     * call, so a view that appears later is still found.
     */
    open fun findViewCached(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    /**
     * Created lazily, but the init block touches it first, so it is built when the activity is
     * constructed.
     */
    val presenter: DataPresenter2 by lazy { DataPresenter2() }

    companion object {
        const val DEFAULT_FLAG = 0

    }

    /**
     * Attaches at construction, before onCreate. The matching detachView is in onDestroy.
     */
    init {
        presenter.attachView(this)
    }

    /**
     * A missing extra becomes "" rather than leaving classId uninitialized, so later reads of the
     * lateinit property do not throw even after finish().
     */
    override fun initData() {
        classId = intent?.getStringExtra("classId") ?: ""

        // finish() only schedules the close. This method still returns normally, and the caller
        // continues with an empty classId.
        if (classId.isEmpty()) {
            ToastUtils.showShort("进入异常!")
            finish()
        }
    }

    /**
     * Detaches after the superclass teardown, so the presenter no longer holds this activity once
     * it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    /**
     * Intentionally empty. Only the result, title and cancel callbacks are forwarded to
     * subclasses.
     */
    override fun onBind(data: RequestParams) {
    }

    override fun onResult(data: RequestParams, fileId: String, remark: String) {
        handleResult(data, fileId, remark)
    }

    abstract fun handleResult(data: RequestParams, fileId: String, remark: String)

    override fun onTitle(data: RequestParams, fileId: String) {
        handleTitle(data, fileId)
    }

    abstract fun handleTitle(data: RequestParams, fileId: String)


    override fun onCancel(data: RequestParams) {
        handleCancel(data)
    }

    abstract fun handleCancel(data: RequestParams)

    abstract fun showLoadStatus(loadStatus: LoadStatus)

    /**
     * 初始化文件列表
     */
    fun initFileList(dataList: List<Map<String, Any?>>, isEnabled: Boolean, keyword: String?) {
        // The adapter receives the caller's list instance through a cast rather than a copy, so
        // the adapter and the caller share the same rows.
        val fileAdapter = ClassFileMainListAdapter(dataList as MutableList<Map<String, Any?>>)
        adapter = fileAdapter
        // Keyword highlighting is configured only when isEnabled is true. Otherwise the adapter
        // keeps its own defaults.
        if (isEnabled) {
            fileAdapter.enableHighlight = true
            fileAdapter.keyword = keyword
        }
        // Child clicks are reported only for these two view ids. Other children fall through to
        // the item click listener.
        fileAdapter.addChildClickViewIds(
            R.id.llMainLayout,
            R.id.vMoreTask
        )
        adapter?.setOnItemClickListener(ViewEventListener(this))
        adapter?.setOnItemChildClickListener(ClassFileItemListener(this))
        adapter?.setOnItemLongClickListener(ViewActionHandler(this))
        (findViewCached(R.id.rcv) as RecyclerView).layoutManager = LinearLayoutManager(MyApplication.getAppContext())
        (findViewCached(R.id.rcv) as RecyclerView).setHasFixedSize(true)
        // Dividers are px_20 thick and are drawn before the first row and after the last row as
        // well as between rows.
        val div = LinearItemDecoration(getDimenPixelSize(R.dimen.px_20))
        div.showFirstDivider = true
        div.showLastDivider = true
        (findViewCached(R.id.rcv) as RecyclerView).addItemDecoration(div)
        (findViewCached(R.id.rcv) as RecyclerView).adapter = adapter
    }

    /**
     * 展示文件操作选项菜单
     */
    fun showFileActionMenu(view: View, mPosition: Int) {
        val actionList = mutableListOf<SelectItemBean>()
        actionList.add(SelectItemBean("预览文件", "preview"))
        actionList.add(SelectItemBean("下载文件", "download"))
        actionList.add(
            SelectItemBean(
                "删除文件",
                "delete",
                ColorResolver.resolve(R.color.StateDelColor)
            )
        )
        actionList.add(SelectItemBean("修改备注", "updateRemark"))
        // The lambda dispatches on the id string of the chosen item. The displayed labels are not
        // used for dispatch, so changing a label does not change the action.
        val selectPopup =
            ListSelectPopup(this, "请选择操作类型", actionList) { selectItemBean: SelectItemBean ->
                when (selectItemBean.id) {
                    "preview" -> {
                        //预览文件
                        previewFile(view, mPosition)
                    }

                    "download" -> {
                        //下载文件
                        adapter?.data?.get(mPosition)?.let { item ->
                            val downloadInfo = DownloadInfo(
                                fileType = "paper",
                                fileId = item.getValueOrDefault("fileId", ""),
                                fileName = item.getValueOrDefault("fileName", ""),
                                fileSuffix = item.getValueOrDefault("fileSuffix", ""),
                                filePath = item.getValueOrDefault("filePath", ""),
                                fileMd5 = item.getValueOrDefault("fileMd5", ""),
                            )
                            // The DownloadConfirmAction is handed to the storage permission
                            // request together with the row's file fields. The file type is fixed
                            // to "paper", and any missing field becomes "".
                            PermissionHelper.requestStoragePermissions(
                                "申请储存空间权限，用于存放下载的文件!",
                                DownloadConfirmAction(this@BaseClassFileActivity, downloadInfo)
                            )
                        }
                    }

                    "delete" -> {
                        //删除文件
                        adapter?.data?.get(mPosition)?.let { item ->
                            val fileId = item.getValueOrDefault("fileId", "")
                            // With fileName "a" and fileSuffix "pdf", the prompt reads
                            // 确定要删除“a.pdf”吗？.
                            val fileName = item.getValueOrDefault("fileName", "")
                            val fileSuffix = item.getValueOrDefault("fileSuffix", "")
                            // The dialog tag "deleteTipsDialog" identifies the dialog in the
                            // fragment manager. ClassFileDeleteAction receives only the file id,
                            // not the row position.
                            this.supportFragmentManager.showConfirmDialog(
                                "deleteTipsDialog",
                                "确定要删除“$fileName.$fileSuffix”吗？",
                                btnLeft = "取消",
                                btnRight = "删除",
                                listener = ClassFileDeleteAction(this, fileId)
                            )
                        }
                    }

                    "updateRemark" -> {
                        //修改备注
                        showRemarkDialog(mPosition)
                    }
                }
            }
        // The popup is shown against the list view, which is resolved through popupHolder.
        selectPopup.showPopup(this.popupHolder)
    }


    /**
     * 预览文件
     */
    fun previewFile(view: View, mPosition: Int) {
        // Preview uses the raw row map together with the clicked view.
        adapter?.data?.get(mPosition)?.let { item ->
            FilePreviewHelper.previewWithDefaults(this, item, view, 1)
        }
    }

    /**
     * 修改备注
     */
    fun showRemarkDialog(i: Int) {
        adapter?.data?.get(i)?.let { item ->
            val fileId = item.getValueOrDefault("fileId", "")
            // The dialog is prefilled with the current remark. An absent remark opens the dialog
            // empty.
            val remark = item.getValueOrDefault("fileRemark", "")
            val builder = InputDialog.Builder(this)
            builder.setButtons("修改", "文件备注")
            // Input is limited to 100 characters. This limit applies to the remark text the user
            // types.
            builder.setMaxLength(100)
            builder.setText(remark)
            builder.setHint("请填写备注")
            builder.inputListener = RemarkUpdateListener(this, fileId)
            builder.cancelable = true
            builder.positiveEnabled = true
            builder.positiveText = "确定"
            // create() may return null, and in that case nothing is shown.
            builder.create()?.show(builder)
        }
    }

    /** The view the file action menu is shown against: the list. */
    val popupHolder: View?
        get() = findViewCached(R.id.rcv)
}
