/*
 * Shows the list of resource files for one file type and mirrors download progress for those files
 * in that list. The type and title come from the launching intent, and loadData posts the stored
 * token with that type to getFileList. The response comes back through submit, which creates or
 * refills the adapter. After that, DownloadEvent messages delivered on the main thread rewrite the
 * matching row's map and its visible state label. A search overlay gets a one-time JSON snapshot
 * of the loaded rows. onDestroy detaches the presenter and empties the shared temp directory.
 */
package com.telriro.teacher.ui.eduResource.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.callback.ActivityRoute
import app.export.StoragePaths
import app.export.formatSize
import app.util2.buildSignedForm
import app.util2.getDimenPixelSize
import app.util2.getValueOrDefault
import app.util2.reLogin
import app.util2.isVisible
import app.util2.getMapList
import app.util2.setVisible
import app.ui.listener.MultiClickListener
import app.load.TypeLoadPresenter
import app.rx.ApiServiceHolder
import app.helpers.SchedulerUtil

import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.event.DownloadEvent
import com.telriro.teacher.mvp.eduResource.model.bean.DownloadInfo
import com.telriro.teacher.ui.eduResource.adapter.EducationResourcesFilesAdapter
import com.telriro.teacher.ui.eduResource.fragment.EducationResourcesSearchFragment
import com.telriro.teacher.ui.eduResource.service.ResourceDownloadService
import com.telriro.teacher.view.LinearItemDecoration
import com.telriro.teacher.view.customView.RTextView
import com.telriro.teacher.view.customView.TitleBackView
import com.tencent.mmkv.MMKV

import contract.PagedDataView

import json.JsonUtils
import json.RequestParams

import utils.FileUtils
import utils.FragmentUtils
import com.blankj.utilcode.util.ServiceUtils

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.blankj.utilcode.util.KeyboardUtils

/**
 * Description:  资源列表
 */
@ActivityRoute
class EducationResourcesFilesActivity : BaseWhiteStatusActivity(), PagedDataView, View.OnClickListener {

    /**
     * Created by the first successful submit and reused afterwards, so a null value means no list
     * has loaded yet; handleEvent and the search button both check for this.
     */
    var adapter: EducationResourcesFilesAdapter? = null
    /**
     * Created once, on the first search tap, and kept for the life of the activity so the overlay
     * is only shown or hidden after that.
     */
    var searchFragment: EducationResourcesSearchFragment? = null
    /**
     * Set in initData before anything reads it; it becomes an empty string when the intent has
     * none.
     */
    lateinit var fileType: String
    lateinit var typeName: String
    /**
     * Read only when permission request 1000 is granted; when it is null, that callback starts
     * nothing.
     */
    var pendingDownload: DownloadInfo? = null

    val presenter: TypeLoadPresenter by lazy { TypeLoadPresenter() }

    /**
     * Runs during construction, which creates the lazy presenter and binds this view before any
     * lifecycle callback. That lets loadData's checkViewAttached pass.
     */
    init {
        presenter.attachView(this)
    }

    override fun getLayoutId(): Int
        = R.layout.activity_education_resources_files

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        super.onPermissionsGranted(requestCode, perms)
        // Only request code 1000 leads to a download; other grants just go through the base
        // handling.
        if (requestCode == 1000) {
            pendingDownload?.let {
                val intent = Intent(this@EducationResourcesFilesActivity, ResourceDownloadService::class.java).apply {
                    action = "download"
                    putExtra("downloadInfo", it)
                }
                ServiceUtils.startService(intent)
            }
        }
    }

    /**
     * Runs on the main thread because it changes adapter views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: DownloadEvent?) {
        if (event != null) {
            // Events for other file types are ignored, so rows from a different category with the
            // same fileId are never touched.
            if (event.fileType == fileType) {//校验文件
                if (adapter != null && !adapter!!.data.isNullOrEmpty()) {
                    // Scans the rows in order and returns after the first row whose fileId
                    // matches, so a duplicate fileId further down is never updated.
                    adapter!!.data.forEachIndexed { index, item ->
                        if (getValueOrDefault(item, "fileId", "") == event.fileId) {
                            // The state is written into the row map before any view check, so it
                            // sticks even when the row's views cannot be fetched and is there for
                            // the next rebind.
                            val itemData = adapter?.data?.get(index) as HashMap<String, Any>?
                            itemData?.put("state", event.state)

                            // If these views are not found or are not the expected types, nothing
                            // on screen changes, and the state-2 progress value is not stored
                            // either.
                            val progressBar: View? = adapter?.getViewByPosition(index, R.id.state)
                            val fileSizeView: View? = adapter?.getViewByPosition(index, R.id.text_view_1)
                            if (progressBar is RTextView) {
                                if (fileSizeView is TextView) {
                                    // A row with no fileSize defaults to 0, so the size text is
                                    // the formatted value of 0.0.
                                    val fileSize = if (itemData != null) getValueOrDefault(itemData, "fileSize", 0).toDouble() else 0.0
                                    fileSizeView.text = fileSize.formatSize()
                                }
                                when (event.state) {
                                    1 -> {
                                        progressBar.text = "等待下载"
                                        progressBar.isSelected = true
                                    }

                                    2 -> {
                                        itemData?.put("progress", event.progress)
                                        if (fileSizeView is TextView) {
                                            // The fraction is scaled and truncated, so a progress
                                            // of 0.456 becomes 45 and the text reads "<size>/45%".
                                            val percent: Int = (event.progress.times(100)).toInt()
                                            val fileSize = if (itemData != null) getValueOrDefault(itemData, "fileSize", 0).toDouble() else 0.0
                                            fileSizeView.text = "${fileSize.formatSize()}/$percent%"
                                        }
                                        progressBar.text = "下载中"
                                        progressBar.isSelected = true
                                    }

                                    3 -> {
                                        progressBar.text = "下载完成"
                                        progressBar.isSelected = true
                                    }

                                    else -> {
                                        progressBar.text = "下载"
                                        progressBar.isSelected = false
                                    }
                                }
                            }
                            return
                        }
                    }
                }
            }
        }
    }

    override fun initData() {
        fileType = intent?.getStringExtra("fileType") ?: ""
        typeName = intent?.getStringExtra("typeName") ?: "资源列表"
        // fileType has already been set, so code that reads it after finish() does not hit an
        // uninitialized lateinit.
        if (fileType.isEmpty()) {
            ToastUtils.showShort("进入异常!")
            finish()
        }
    }

    override fun initView() {
        findViewById<TitleBackView>(R.id.title_view).setTitle(typeName)
        findViewById<RTextView>(R.id.rtv_search).setOnClickListener(this)
    }

    /**
     * Handles the getFileList response from loadData. On the first success it builds the adapter
     * and RecyclerView; later successes only swap the list in.
     */
    override fun submit(data: RequestParams) {
        when (data.code) {
            "0000" -> {
                val typeList = data.getMapList()
                if (typeList.isEmpty()) {
                    statusView?.showEmpty()
                } else {
                    statusView?.showContent()
                }
                if (adapter == null) {
                    adapter = EducationResourcesFilesAdapter(typeList)
                    // Taps on the state button and the preview view in each row go through
                    // MultiClickListener to this activity.
                    adapter?.addChildClickViewIds(R.id.state, R.id.tv_preview)
                    adapter?.setOnItemChildClickListener(MultiClickListener(this))
                    findViewById<RecyclerView>(R.id.rcv).run {
                        layoutManager = LinearLayoutManager(MyApplication.getAppContext())
                        addItemDecoration(LinearItemDecoration(getDimenPixelSize(this@EducationResourcesFilesActivity, R.dimen.dp_8)))
                        adapter = this@EducationResourcesFilesActivity.adapter
                    }
                    // The whole list comes in one response, so load-more is marked as finished
                    // right away.
                    refreshLayout?.setNoMoreData(true)
                } else {
                    adapter?.setList(typeList)
                }
            }

            "0003" -> {
                // Code "0003" sends the user to log in again and leaves the error status showing.
                reLogin()
                statusView?.showError()
            }

            else -> {
                ToastUtils.showShort(data.message)
                statusView?.showError()
            }
        }
    }

    /**
     * This screen receives its data through submit, so this callback has nothing to do here.
     */
    override fun submitPage(data: RequestParams) {
    }


    override fun onBackPressed() {
        // When the search overlay is open, Back closes only the overlay and keeps the activity.
        if (findViewById<LinearLayout>(R.id.ll_parent).isVisible) {
            findViewById<LinearLayout>(R.id.ll_parent).setVisible(false)
            return
        }
        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rtv_search -> {
                if (adapter == null || adapter?.data?.isEmpty() == true) {
                    ToastUtils.showShort("没有文件资源!")
                    return
                }
                if (searchFragment == null) {
                    // The rows are frozen into JSON when the fragment is created. Lists loaded
                    // later do not reach the fragment that already exists.
                    val jsonList = JsonUtils.toJson(adapter?.data)
                    val fragment = EducationResourcesSearchFragment()
                    val bundle = Bundle()
                    bundle.putString("jsonList", jsonList)
                    bundle.putString("fileType", fileType)
                    fragment.arguments = bundle
                    searchFragment = fragment
                    FragmentUtils.add(supportFragmentManager, fragment, R.id.fl_container)
                }
                findViewById<LinearLayout>(R.id.ll_parent).setVisible(true)
                // view stays null until the fragment has created its layout, and in that case the
                // keyboard and focus steps are skipped.
                searchFragment?.run {
                    val edtInput = view?.findViewById<EditText>(R.id.edt_input)
                    edtInput?.let { KeyboardUtils.showSoftInput(it) }
                    edtInput?.requestFocus()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()

        // Clears every file in StoragePaths.tempDir when this screen is destroyed, whatever
        // created those files.
        FileUtils.deleteAllInDir(FileUtils.getFileByPath(StoragePaths.tempDir))
    }

    override fun loadData() {
        val params = RequestParams(null).apply {
            // Uses an empty token when none is stored, and still sends the request.
            put("token", MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", ""))
            put("fileType", fileType)
        }
        val status = LoadStatus.LAYOUT
        presenter.run {
            checkViewAttached()
            view?.showLoading("请求中...", status)
            val value = model
            // The form is signed and sent on the IO scheduler, and the result comes back on the
            // main thread. Success goes to submit; failure shows the error layout and is passed to
            // loadError.
            val disposable = ApiServiceHolder.service.getFileList(params.buildSignedForm())
                .compose(SchedulerUtil.ioToMain())
                .subscribe({
                    view?.submit(it)
                }, {
                    view?.showErrorLayout()
                    loadError(it)
                })
            // Registered with the presenter so the request can be disposed once the view is gone.
            addSubscription(disposable)
        }
    }

}
