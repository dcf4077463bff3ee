/*
 * Shows a paged list of student transfer-out records, fetched 20 per page through a LoadPresenter
 * whose replies arrive in onBlock. Loads start from shouldLoadOnResume, from pull-to-refresh and
 * load-more, and from a StudentExchangeClassEvent of type 0. Each of these sets the shared page
 * counter and then calls loadData(LoadStatus). onBlock reads that same counter when the reply
 * arrives, not when the request was sent, to choose between replacing the list and appending to
 * it.
 */
package com.telriro.teacher.ui.classManager.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseFragment
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.event.StudentExchangeClassEvent
import com.telriro.teacher.ui.classManager.activity.ClassCanTransferOutStudentActivity
import com.telriro.teacher.ui.classManager.adapter.ClassStudentTransferOutRecordAdapter
import com.telriro.teacher.view.LinearItemDecoration
import com.tencent.mmkv.MMKV
import app.base.listener.ReportCallback
import kotlinx.android.synthetic.main.fragment_common_recycler.*
import app.ui.listener.ActivityLauncher
import app.callback.ActivityRoute
import com.scwang.smart.refresh.layout.api.RefreshLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import app.loader.LoadPresenter
import request.RequestParams
import app.util2.dpToPx
import app.util2.getMapList
import app.util2.reLogin
import app.util2.setOnClickBlock

@ActivityRoute
class ClassStudentTransferOutRecordFragment : BaseFragment(), ReportCallback {

    /**
     * Null until the first page-1 reply with code "0000"; later page-1 replies reuse it through
     * setList.
     */
    private var adapter: ClassStudentTransferOutRecordAdapter? = null

    /**
     * Every call starts a LAYOUT load before returning true. The page is reset here, so it
     * reloads from the first page.
     */
    override fun shouldLoadOnResume(): Boolean {
        page = 1
        loadData(LoadStatus.LAYOUT)
        return true
    }

    private val presenter : LoadPresenter by lazy {
        LoadPresenter()
    }
    /**
     * One-based page number. loadData sends it and onBlock reads it again, so it must not change
     * between a request and its reply.
     */
    var page : Int = 1

    init {
        // Attaches at construction, before any view exists, which forces the lazy presenter;
        // onDestroy detaches it.
        presenter.attachView(this)
    }

    override fun onEnable(data: RequestParams, logId: String) {
    }

    override fun onBlock(data: RequestParams) {
        when(data.code){
            "0000"->{
                val resultList = data.getMapList()
                // Page 1 replaces the whole list and sets the empty or content state; any later
                // page is appended to the rows already shown.
                if (page==1){
                    when {
                        resultList.isEmpty() -> {
                            statusView?.showEmpty()
                        }
                        else -> {
                            statusView?.showContent()
                        }
                    }
                    // The RecyclerView is set up only once, so the divider decoration is added a
                    // single time; adding it on every refresh would stack the spacing.
                    if (adapter==null) {
                        adapter = ClassStudentTransferOutRecordAdapter(resultList)
                        rcv.layoutManager = LinearLayoutManager(context)
                        rcv.setHasFixedSize(true)
                        val divider = LinearItemDecoration(dpToPx(4)).apply {
                            showFirstDivider = true; showLastDivider = true
                        }
                        rcv.addItemDecoration(divider)
                        rcv.adapter = adapter
                    }else{
                        adapter?.setList(resultList)
                    }
                }else{
                    adapter?.addData(resultList)
                }
                var size: Int = resultList.size
                if (refreshLayout!=null){
                    // A page shorter than pageSize 20 is treated as the last one. For example, 13
                    // rows turn load-more off, while exactly 20 rows keep it on even if the next
                    // page turns out to be empty.
                    if (size<20){
                        refreshLayout?.setNoMoreData(true)
                    }else{
                        refreshLayout?.setNoMoreData(false)
                        refreshLayout?.setEnableLoadMore(size >= 20)
                        refreshLayout?.setEnableAutoLoadMore(size >= 20)
                    }
                }
            }
            "0003"->{
                // On code "0003" the user is sent to log in again and the list area shows the
                // empty state.
                context?.reLogin()
                statusView?.showEmpty()
            }
            else->{
                // Undoes the page++ from onLoadMore. For example, a failed load of page 3 returns
                // the counter to 2, so the next load-more asks for page 3 again; page 1 is never
                // lowered.
                if (page > 1) page--
                ToastUtils.showShort(data.message)
                statusView?.showError()
            }
        }
    }

    override fun loadData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_common_recycler
    }

    override fun initView() {
        statusView?.setEmptyContent("暂无学员转出记录")

        (rcv?.itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations = false
        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                loadData(LoadStatus.REFRESH)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page counter moves forward before the request is sent, and a failed request
                // rolls it back in onBlock.
                page++
                loadData(LoadStatus.REFRESH)
            }

        })
        // Opens ClassCanTransferOutStudentActivity only while the fragment has a context.
        ll_to_exchange.setOnClickBlock {
            context?.let { ActivityLauncher.start(it, ClassCanTransferOutStudentActivity::class.java) }
        }
    }

    override fun onDraw(data: RequestParams, logId: String, index: Int, message: String?) {
    }

    /**
     * 接收到分发到事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: StudentExchangeClassEvent?) {
        // A null event or any type other than 0 is ignored; type 0 reloads from the first page.
        if (event != null && event.type == 0) {
            page = 1
            loadData(LoadStatus.LAYOUT)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    fun loadData(status: LoadStatus) {
        val params = RequestParams(null)
        // Token read from the "userLoginInfoFile" MMKV store, with an empty string as the
        // fallback.
        params["token"] = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "")
        params["logType"] = 1

        params.page = page
        // Must stay equal to the 20 that onBlock uses to detect the last page.
        params.pageSize = 20
        presenter.load(params, status)
    }

}
