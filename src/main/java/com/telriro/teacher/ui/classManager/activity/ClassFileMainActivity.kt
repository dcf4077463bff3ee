/*
 * Shows a class's files as a list loaded in pages of 20, where showLoadStatus sends each request
 * and handleCancel renders each page reply. Pull-to-refresh resets pageIndex to 1 and load-more
 * raises it. A failed later page lowers it again, either in handleCancel or in showMessage.
 * Removals and remark edits come either as presenter replies (handleTitle, handleResult) or as
 * posted ClassFileUpdateEvent objects. Both paths find the adapter row by "fileId" and keep
 * fileCount and the count label in step.
 */
package com.telriro.teacher.ui.classManager.activity

import request.totalCount
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import android.app.ActivityOptions
import android.content.Intent
import android.os.Build
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.event.ClassFileUpdateEvent
import com.telriro.teacher.view.customView.RTextView
import com.tencent.mmkv.MMKV
import com.scwang.smart.refresh.layout.api.RefreshLayout
import network.RequestParams
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import app.callback.ActivityRoute
import app.util2.getMapList
import app.util2.getValueOrDefault
import app.util2.reLogin
import app.util2.putValue
import app.util2.setOnClickBlock
import java.util.Locale

@ActivityRoute
class ClassFileMainActivity : BaseClassFileActivity() {
    /**
     * Holds the server's total from totalCount(), not the number of rows loaded so far; it is only
     * lowered locally when a file is removed.
     */
    private var fileCount = 0
    /**
     * Page number starting at 1; showLoadStatus reads it when the request is built, so callers set
     * it before calling.
     */
    private var pageIndex = 1

    /**
     * Attaches this screen to the presenter as soon as the object is built, before any lifecycle
     * callback runs.
     */
    init {
        presenter.attachView(this)
    }

    /**
     * Handles a page reply. On page 1 it replaces the list, building the adapter the first time.
     * Later pages are appended. A page of 20 rows leaves load-more on, while a page of 7 rows
     * marks the end of the data.
     */
    override fun handleCancel(data: RequestParams) {
        if (data.code == "0000") {
            val itemsList = getMapList(data)
            fileCount = data.totalCount()
            findViewById<TextView>(R.id.tv_record_count).text = String.format(Locale.CHINESE, "共%d个文件", fileCount)
            if (pageIndex == 1) {
                if (itemsList.isEmpty()) {
                    statusView?.showEmpty()
                } else {
                    statusView?.showContent()
                }
                if (adapter == null){
                    initFileList(itemsList, false, null)
                } else {
                    adapter?.setList(itemsList)
                }
            } else {
                adapter?.addData(itemsList)
            }
            val dataCount = itemsList.size
            if (smartRefresh != null) {
                // Fewer rows than the page size of 20 set in showLoadStatus means this was the
                // last page.
                if (dataCount < 20) {
                    smartRefresh?.setNoMoreData(true)
                } else {
                    smartRefresh?.setNoMoreData(false)
                    smartRefresh?.setEnableLoadMore(dataCount >= 20)
                    smartRefresh?.setEnableAutoLoadMore(dataCount >= 20)
                }
            }
        } else if (data.code == "0003") {
            this.reLogin()
            statusView?.showEmpty()
        } else {
            ToastUtils.showShort(data.message)
            // Takes back the increment from onLoadMore so a retry asks for the same page; a failed
            // first page shows the error view.
            if (pageIndex > 1) {
                pageIndex--
            } else {
                statusView?.showError()
            }
        }
    }

    /**
     * Handles the reply to a file removal. The count is lowered only while it is above zero, so it
     * never goes negative. The row is then looked up by fileId, and nothing is removed when no row
     * matches.
     */
    override fun handleTitle(data: RequestParams, fileId: String) {
        if (data.code == "0000") {
            ToastUtils.showShort("文件已移除!")
            if (fileCount > 0){
                fileCount--
                findViewById<TextView>(R.id.tv_record_count).text = String.format(Locale.CHINESE, "共%d个文件", fileCount)
                if (fileCount <= 0){
                    statusView?.showEmpty()
                }
            }
            // Gives -1 both when there is no adapter and when no row's fileId matches.
            val index = adapter?.data?.indexOfFirst { getValueOrDefault(it, "fileId", "-1") == fileId } ?: -1
            if (index != -1){
                adapter?.removeAt(index)
            }
        } else if (data.code == "0003") {
            this.reLogin()
        } else {
            ToastUtils.showShort(data.message)
        }
    }

    /**
     * Handles a remark update. It writes the new remark into the first row with that fileId and
     * redraws only that item; the return leaves the whole method at the first match.
     */
    override fun handleResult(data: RequestParams, fileId: String, remark: String) {
        if (data.code == "0000") {
            ToastUtils.showShort("文件备注信息更新成功!")
            adapter?.let {
                it.data?.let {
                    it.forEachIndexed { index, any ->
                        if (getValueOrDefault(any, "fileId", "-1") == fileId) {
                            putValue(any, "fileRemark", remark)
                            adapter?.notifyItemChanged(index)
                            return
                        }
                    }
                }
            }
        } else if (data.code == "0003") {
            this.reLogin()
        } else {
            ToastUtils.showShort(data.message)
        }
    }

    /**
     * Handles events on the main thread. Type 0 reloads from page 1, type 1 updates a remark, type
     * 2 removes a row, and any other type is ignored. Unlike handleTitle, type 2 lowers the count
     * only when a matching row is found.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: ClassFileUpdateEvent?) {
        event?.let {
            when(it.type) {
                0 -> {
                    pageIndex = 1
                    showLoadStatus(LoadStatus.LAYOUT)
                }
                1 -> {
                    adapter?.let {
                        it.data?.let {
                            it.forEachIndexed { index, any ->
                                if (event.fileId == getValueOrDefault(any, "fileId", "")){
                                    putValue(any, "fileRemark", event.remark)
                                    adapter?.notifyItemChanged(index)
                                    return
                                }
                            }
                        }
                    }
                }
                2 -> {
                    adapter?.let {
                        it.data?.let {
                            it.forEachIndexed { index, any ->
                                if (event.fileId == getValueOrDefault(any, "fileId", "")){
                                    // The return right after removeAt stops the loop, so it never
                                    // goes on over the list it has just changed.
                                    adapter?.removeAt(index)
                                    if (fileCount > 0){
                                        fileCount--
                                        findViewById<TextView>(R.id.tv_record_count).text = String.format(Locale.CHINESE, "共%d个文件", fileCount)
                                        if (fileCount <= 0){
                                            statusView?.showEmpty()
                                        }
                                    }
                                    return
                                }
                            }
                        }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Turns off change animations so notifyItemChanged after a remark edit redraws the row without
     * a cross-fade.
     */
    override fun initView() {
        findViewById<RecyclerView>(R.id.rcv)?.itemAnimator?.let {
            (it as SimpleItemAnimator).setSupportsChangeAnimations(false)
        }
    }

    /**
     * Both buttons pass the class id to the next screen. On API 21 and above they open it with a
     * scene transition, and the search button shares its view under the name "search_input".
     */
    override fun initListener() {
        super.initListener()
        findViewById<LinearLayout>(R.id.ll_add_record).setOnClickBlock {
            val intent = Intent(this@ClassFileMainActivity, AddClassFileUploadActivity::class.java)
            intent.putExtra("classId", getClassId())
            if (Build.VERSION.SDK_INT >= 21) {
                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this@ClassFileMainActivity).toBundle())
            } else {
                startActivity(intent)
            }
        }
        findViewById<RTextView>(R.id.rtv_search).setOnClickBlock {
            val shareView = findViewById<RTextView>(R.id.rtv_search)
            val intent = Intent(this@ClassFileMainActivity, ClassFileSearchActivity::class.java)
            intent.putExtra("classId", getClassId())
            if (Build.VERSION.SDK_INT >= 21) {
                startActivity(
                    intent,
                    ActivityOptions.makeSceneTransitionAnimation(this@ClassFileMainActivity, shareView, "search_input").toBundle()
                )
            } else {
                startActivity(intent)
            }
        }
        // Refresh and load-more both load with LoadStatus.REFRESH, which showMessage relies on to
        // give back a failed page.
        smartRefresh?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageIndex = 1
                showLoadStatus(LoadStatus.REFRESH)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageIndex++
                showLoadStatus(LoadStatus.REFRESH)
            }
        })
    }

    override fun showMessage(msg: String, clear: Int, loadStatus: LoadStatus?) {
        super.showMessage(msg, clear, loadStatus)
        // A load-more that fails (such as on a network error) gives its page back.
        if (loadStatus == LoadStatus.REFRESH && pageIndex > 1) pageIndex--
    }

    /**
     * Sends no request while the class id is empty, so the list stays as it was.
     */
    override fun loadData() {
        if (getClassId().isEmpty()){
            return
        }
        showLoadStatus(LoadStatus.LAYOUT)
    }

    /**
     * Builds each request from the current pageIndex and a page size of 20. The token is read from
     * the "userLoginInfoFile" MMKV store, with an empty string when none is saved.
     */
    override fun showLoadStatus(type: LoadStatus) {
        presenter.load(RequestParams(null).apply {
            put("classId", getClassId())
            put("token", MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", ""))
            setPage(pageIndex)
            setPageSize(20)
        }, type)
    }

    override fun getLayoutId(): Int {
        return 2131492922
    }

    /** The list's refresh layout, as this screen names it. */
    val smartRefresh: SmartRefreshLayout?
        get() = refreshLayout
}

/** The class id, as the file screen asks for it. */
fun BaseClassFileActivity.getClassId(): String = classId
