/*
 * Shows one folder's file list on the resources screen and keeps each row's download status in
 * step with download events. onCreate attaches the fragment to a LoadPresenter and reads the
 * folder id from the arguments. loadData then calls requestData, which sends a signed form to
 * getFileList and hands the result and error consumers the presenter and the load status. showData
 * takes the response data: it builds the adapter and list setup on the first successful reply and
 * only swaps rows afterwards. handleEvent runs on the main thread, finds the row whose fileId
 * matches a DownloadEvent, and rewrites that row's stored state and its visible status and size
 * texts.
 */
package com.telriro.teacher.ui.eduResource.fragment

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import app.classmanager.callback.ViewActionHandler
import app.classmanager.callback.ViewEventListener
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseFragment
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.event.DownloadEvent
import com.telriro.teacher.ui.eduResource.adapter.EducationResourcesListAdapter
import com.telriro.teacher.view.LinearItemDecoration
import com.telriro.teacher.view.customView.RTextView
import com.tencent.mmkv.MMKV
import app.view.DataView
import app.export.formatSize
import json.RequestParams
import kotlinx.android.synthetic.main.fragment_education_resources_desc.*
import app.load.LoadPresenter
import app.load.LoadResultConsumer
import app.rx.ApiServiceHolder
import app.helpers.SchedulerUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.callback.ActivityRoute
import app.util2.buildSignedForm
import app.util2.getDimenPixelSize
import app.util2.getMapList
import app.util2.getValueOrDefault
import app.util2.reLogin

/**
 * 文件夹结构
 * 资源界面文件夹
 *
 */
@ActivityRoute
class EducationResourcesDescFragment : BaseFragment(), DataView {

    /**
     * Created on first use; onCreate attaches this fragment as its view and onDestroy detaches it,
     * so the view is set before any request is made.
     */
    val presenter by lazy { LoadPresenter() }
    /**
     * Null until the first "0000" reply; onDestroyView clears it, so the next reply redoes the
     * list setup on the new view.
     */
    var adapter: EducationResourcesListAdapter? = null
    /**
     * Assigned in onCreate before any request. handleEvent also compares it with an event's
     * fileType.
     */
    lateinit var id: String      // 查询列表id
    /**
     * Sent with every request; nothing in this fragment assigns it.
     */
    var fileType: String = ""
    var fileName: String? = null

    companion object {
        const val ZERO = 0
    }

    /**
     * The token is read from the login MMKV store, with an empty string as the fallback. The
     * status is passed through to showLoading and to both consumers.
     */
    fun requestData(status: LoadStatus) {
        presenter.run {
            val params = RequestParams(null).apply {
                put("token", MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", ""))
                put("folderId", id)
                put("fileType", fileType)
                // The key is left out of the form entirely when the name is null or empty.
                if (!fileName.isNullOrEmpty()) {
                    put("fileName", fileName)
                }
            }
            checkViewAttached()
            view?.showLoading("请求中...", status)
            // 0: 结果回调, 1: 异常回调
            val disposable = ApiServiceHolder.service.getFileList(params.buildSignedForm())
                .compose(SchedulerUtil.ioToMain())
                .subscribe(LoadResultConsumer(this, status, 0), LoadResultConsumer(this, status, 1))
            addSubscription(disposable)
        }
    }

    override fun loadData() {
        // 手动触发 一次请求数据
        requestData(LoadStatus.LAYOUT)
    }

    override fun showData(data: RequestParams) {
        val code = data.code
        // "0000" shows the file list, "0003" goes to token-expired handling, and any other code
        // toasts the server message. The last two branches call statusView?.showError().
        if (code == "0000") {
            // An empty list still goes on to the adapter code below, so the RecyclerView is wired
            // even when the empty state is shown.
            val filesList = data.getMapList()
            if (filesList.isEmpty()) {
                statusView?.showEmpty()
            } else {
                statusView?.showContent()
            }
            // This local copy decides whether this is the first reply on the current view or a
            // later one.
            val adapter = this.adapter
            // 已有adapter 则刷新
            if (adapter == null) {
                this.adapter = EducationResourcesListAdapter(filesList)
                this.adapter?.run {
                    addChildClickViewIds(R.id.state)
                    setOnItemChildClickListener(ViewEventListener(this@EducationResourcesDescFragment))
                    setOnItemClickListener(ViewActionHandler(this@EducationResourcesDescFragment))
                }
                // This runs only once per adapter, because calling addItemDecoration again would
                // stack a second decoration and double the row spacing.
                rcv.layoutManager = LinearLayoutManager(MyApplication.getAppContext())
                rcv.addItemDecoration(
                    LinearItemDecoration(
                        spaceHeight = getDimenPixelSize(
                            MyApplication.getAppContext(), R.dimen.padding_12
                        )
                    )
                )
                rcv.adapter = this.adapter
                // The request carries no page parameters, so the footer is set to no-more at once.
                refreshLayout?.setNoMoreData(true)
            } else {
                this.adapter?.run {
                    // setList replaces the rows and keeps the existing listeners and decoration.
                    setList(filesList)
                }
            }
        } else if (code == "0003") {
            // Token-expired replies start re-login and also leave the error state showing behind
            // it.
            context?.reLogin()
            statusView?.showError()
        } else {
            ToastUtils.showShort(data.getMessage())
            statusView?.showError()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.attachView(this)
        // Falls back to "0" when the arguments are null or have no "id".
        id = arguments?.getString("id", "0") ?: "0"
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    /**
     * The list's adapter belongs to the view: a folder opened on top replaces this fragment's view, and the
     * view made again on the way back gets a new adapter from the reload.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        adapter = null
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_education_resources_desc
    }

    override fun initView() {
        // The cast holds only for a SimpleItemAnimator; another animator class would throw here.
        rcv?.itemAnimator?.run {
            (this as SimpleItemAnimator).supportsChangeAnimations = false
        }
        statusView?.setEmptyContent("暂无资源")
        // Refresh and load-more are both off, but overscroll drag and bounce stay on, so the list
        // still stretches at its ends.
        refreshLayout?.run {
            setEnableRefresh(false)
            setEnableLoadMore(false)
        }
        refreshLayout?.run {
            setEnableOverScrollDrag(true)
            setEnableOverScrollBounce(true)
        }
    }

    /**
     * Runs on the main thread, so it can touch row views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: DownloadEvent?) {
        event ?: return
        // The event's fileType is matched against the folder id, not against the fileType field.
        if (event.fileType != id) return
        adapter ?: return
        adapter?.run {
            if (data.isNullOrEmpty()) return@run
            data.forEachIndexed { index, item ->
                if (item.getValueOrDefault("fileId", "") == event.fileId) {
                    // The row map is changed as well as the views, because getViewByPosition can
                    // return null for a row that is off screen. When that row is bound again, it
                    // reads the stored state.
                    val info = adapter?.data?.get(index) as HashMap<String, Any?>?
                    info?.set("state", event.state)
                    val view = adapter?.getViewByPosition(index, R.id.state)
                    val fileSizeView = adapter?.getViewByPosition(index, R.id.text_view_1)
                    if (view is RTextView) {
                        if (fileSizeView is TextView) {
                            // The size falls back to 0 when the row has no fileSize.
                            val fileSize = info?.getValueOrDefault("fileSize", 0)?.toDouble() ?: 0.0
                            fileSizeView.text = "${fileSize.formatSize()}"
                        }
                        // States 1 to 3 mark the button as selected; any other state resets it to
                        // a plain unselected download button.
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
                    // Leaves the whole method after the first matching fileId, so later rows with
                    // the same fileId are not updated.
                    return
                }
            }
        }
    }
}
