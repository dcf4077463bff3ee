/*
 * Searches a file list passed in as JSON and keeps the matching rows' download status current.
 * onCreate parses the "jsonList" argument into fileList, and closes the screen when the argument
 * is missing. initView wires the keyboard search action to filter fileList by "name.suffix"
 * containing the typed text. It builds the adapter on the first non-empty result and replaces its
 * rows after that. Child clicks on the state and preview views go to a ViewEventDispatcher.
 * startDownloadService sends a "download" intent with a DownloadInfo to ResourceDownloadService,
 * and onPermissionsGranted uses it to run pendingDownload when request 1001 is granted.
 */
package com.telriro.teacher.ui.eduResource.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseFragment
import com.telriro.teacher.base.event.DownloadEvent
import com.telriro.teacher.mvp.eduResource.model.bean.DownloadInfo
import com.telriro.teacher.ui.eduResource.adapter.EducationResourcesFilesAdapter
import com.telriro.teacher.ui.eduResource.service.ResourceDownloadService
import com.telriro.teacher.view.LinearItemDecoration
import com.telriro.teacher.view.customView.RTextView
import app.presenter2.ClickDispatcher
import com.blankj.utilcode.util.ServiceUtils
import device.StatusBarUtils
import app.export.formatSize
import json.JsonUtils
import kotlinx.android.synthetic.main.fragment_education_resources_search.*
import app.ui.listener.ViewEventDispatcher
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.callback.ActivityRoute
import app.util2.dpToPx
import app.util2.getDimenPixelSize
import app.util2.getValueOrDefault
import app.util2.setViewHeightChecked

/**
 * 文件查询
 * 资源界面文件搜索
 */
@ActivityRoute
class EducationResourcesSearchFragment : BaseFragment() {

    /**
     * Null until a search first finds a match.
     */
    var adapter: EducationResourcesFilesAdapter? = null
    /**
     * Search results hold the same map objects as this list. State written into a row by
     * handleEvent is therefore still there in later searches.
     */
    var fileList: ArrayList<MutableMap<String, Any?>>? = null
    /**
     * Read from the arguments; handleEvent only acts on events whose fileType equals it.
     */
    var fileType: String = ""
    /**
     * Read only when permission request 1001 is granted; nothing in this fragment assigns it.
     */
    var pendingDownload: DownloadInfo? = null


    companion object {
        const val ZERO = 0
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        super.onPermissionsGranted(requestCode, perms)
        // Grants for any other request code are ignored here.
        if (requestCode == 1001) {
            // 权限获得通过， 发现未执行的下载任务
            pendingDownload?.run {
                startDownloadService(this)
            }
        }
    }

    /**
     * Nothing loads up front; rows appear only after a search.
     */
    override fun loadData() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fileInfoList = arguments?.getString("jsonList", "")
        fileType = arguments?.getString("fileType", "") ?: ""
        // A null or empty argument toasts, backs out and returns early. fileList then stays null,
        // so searching does nothing.
        if (fileInfoList.isNullOrEmpty()) {
            ToastUtils.showShort("资源文件列表为空!")
            activity?.onBackPressed()
            return
        }
        // A parse result of null becomes an empty list.
        fileList = (JsonUtils.parseList(fileInfoList) ?: ArrayList<MutableMap<String, Any?>>())
                as ArrayList<MutableMap<String, Any?>>
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_education_resources_search
    }

    override fun initView() {
        // Sizes the spacer view to the status bar height.
        v_state.setViewHeightChecked(StatusBarUtils.getStatusBarHeight())
        refreshLayout?.setEnableRefresh(false)
        // Returning true consumes the search action; other editor actions return false and keep
        // their default handling.
        edt_input?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideSoftInput(edt_input)
                val searchText = edt_input?.text.toString()
                fileList?.run {
                    // An empty source list leaves the screen as it is.
                    if (this.isEmpty()) return@run
                    val list = arrayListOf<MutableMap<String, Any?>>()
                    this.forEach {
                        // 文件名和文件后缀组成文件全名
                        val fileName = it.getValueOrDefault("fileName", "")
                        val fileSuffix = it.getValueOrDefault("fileSuffix", "")
                        // For example, fileName "lesson" and fileSuffix "pdf" give "lesson.pdf",
                        // which the text "n.p" matches. The match is case-sensitive, and empty
                        // search text matches nothing.
                        val fileFullName = "$fileName.$fileSuffix"
                        if (searchText.isNotEmpty() && fileFullName.contains(searchText)) {
                            list.add(it)
                        }
                    }
                    // No match shows the empty state but leaves any earlier adapter rows unchanged
                    // underneath.
                    if (list.isEmpty()) {
                        statusView?.showEmpty()
                    } else {
                        statusView?.showContent()
                        if (adapter == null) {
                            adapter = EducationResourcesFilesAdapter(list as MutableList<Map<String, Any?>>)
                            adapter?.run {
                                addChildClickViewIds(R.id.state, R.id.tv_preview)
                                setOnItemChildClickListener(ViewEventDispatcher(this@EducationResourcesSearchFragment))
                            }
                            rcv.layoutManager = LinearLayoutManager(context)
                            // Uses the padding_12 dimension, or 4 dp when the fragment has no
                            // context.
                            val space = context?.run {
                                getDimenPixelSize(this, R.dimen.padding_12)
                            } ?: dpToPx(4)
                            rcv.addItemDecoration(LinearItemDecoration(spaceHeight = space))
                            rcv.adapter = adapter
                        } else {
                            adapter?.run { setList(list) }
                        }
                    }
                }
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        tv_cancel?.setOnClickListener(ClickDispatcher(this))
    }

    /**
     * 按 id 找本界面中的 View；界面尚未创建时为 null
     */
    fun getViewById(id: Int): View? = view?.findViewById(id)

    fun startDownloadService(downloadInfo: DownloadInfo) {
        // Returns quietly when the fragment is detached, because requireContext would throw.
        context ?: return
        val intent = Intent(requireContext(), ResourceDownloadService::class.java).apply {
            action = "download"
            putExtra("downloadInfo", downloadInfo)
        }
        ServiceUtils.startService(intent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: DownloadEvent?) {
        event ?: return
        if (event.fileType != fileType) return
        // No adapter means no search has shown rows yet.
        adapter ?: return
        adapter?.run {
            if (data.isNullOrEmpty()) return@run
            data.forEachIndexed { index, item ->
                if (item.getValueOrDefault("fileId", "") == event.fileId) {
                    // The map is updated as well as the visible views, because an off-screen row
                    // has no view. When that row is bound again, it shows the stored state.
                    val info = adapter?.data?.get(index) as HashMap<String, Any?>?
                    info?.set("state", event.state)
                    val view = adapter?.getViewByPosition(index, R.id.state)
                    val fileSizeView = adapter?.getViewByPosition(index, R.id.text_view_1)
                    if (view is RTextView) {
                        if (fileSizeView is TextView) {
                            val fileSize = info?.getValueOrDefault("fileSize", 0)?.toDouble() ?: 0.0
                            fileSizeView.text = "${fileSize.formatSize()}"
                        }
                        // States 1 to 3 select the button; anything else resets it to the
                        // unselected download label.
                        when (event.state) {
                            1 -> {
                                // 等待下载
                                view.text = "等待下载"
                                view.isSelected = true
                            }
                            2 -> {
                                // 下载中
                                info?.set("progress", event.progress)
                                if (fileSizeView is TextView) {
                                    val fileSize =
                                        info?.getValueOrDefault("fileSize", 0)?.toDouble() ?: 0.0
                                    fileSizeView.text =
                                        "${fileSize.formatSize()}/${event.progress.times(100).toInt()}%"
                                }
                                view.text = "下载中"
                                view.isSelected = true
                            }
                            3 -> {
                                // 已下载
                                view.text = "下载完成"
                                view.isSelected = true
                            }
                            else -> {
                                view.text = "下载"
                                view.isSelected = false
                            }
                        }
                    }
                    // Only the first row with the matching fileId is updated.
                    return
                }
            }
        }
    }
}
