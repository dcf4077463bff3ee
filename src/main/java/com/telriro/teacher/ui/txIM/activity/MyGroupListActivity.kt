/*
 * Lists the logged-in user's groups in a pull-to-refresh list with load-more turned off. loadData
 * and each GroupDestroyEvent call loadGroups, which sends the stored token as a signed form
 * through the presenter. onMessageFlagged then shows the returned maps, building the adapter and
 * RecyclerView on the first response and replacing the adapter's data afterwards. The presenter is
 * attached at construction and detached in onDestroy.
 */
package com.telriro.teacher.ui.txIM.activity

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback.ActivityRoute
import app.rx.ApiServiceHolder
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.event.GroupDestroyEvent
import com.telriro.teacher.ui.txIM.adapter.MyGroupListAdapter
import com.telriro.teacher.view.LinearItemDecoration
import com.telriro.teacher.view.customView.TitleBackView
import com.tencent.mmkv.MMKV
import app.chat.callback.MessageFlagListener
import app.util2.buildSignedForm
import app.util2.getDimenPixelSize
import app.util2.getMapList
import app.util2.reLogin
import app.helpers.SchedulerUtil
import itemclick.MyGroupItemClickListener
import app.classmanager.callback.ActivityClickListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import presenter.GroupListConsumer
import presenter.MyGroupListPresenter
import request.RequestParams

@ActivityRoute
class MyGroupListActivity : BaseWhiteStatusActivity(), MessageFlagListener {

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    var adapter: MyGroupListAdapter? = null

    private val presenterLazy = lazy { MyGroupListPresenter() }

    val presenter: MyGroupListPresenter by presenterLazy

    init {
        presenter.attachView(this)
    }

    /**
     * EventBus delivers this on the main thread; a null event is ignored, and any other event
     * reloads the list with the full-layout loading style.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: GroupDestroyEvent?) {
        event?.let {
            loadGroups(LoadStatus.LAYOUT)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_my_group_list

    override fun initView() {
        (getCachedView(R.id.title_view) as TitleBackView).setTitle("我的群")
        // Load-more is disabled here and every successful response also marks no more data, so
        // only pull-to-refresh asks for the list again.
        refreshLayout?.setEnableLoadMore(false)
    }

    override fun initData() {
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun initListener() {
        super.initListener()
        refreshLayout?.setOnRefreshListener(ActivityClickListener(this))
    }

    override fun loadData() {
        loadGroups(LoadStatus.LAYOUT)
    }

    /**
     * style goes both to showLoading and to the two consumers, so one method serves the first
     * layout load and every reload. The same consumer type handles both subscribe callbacks and is
     * told apart by its last argument, 0 or 1. The token is read from the userLoginInfoFile MMKV
     * store with an empty string as the default.
     */
    fun loadGroups(style: LoadStatus) {
        val params = RequestParams(null)
        val token = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "")!!
        params.put("token", token)
        presenter.checkViewAttached()
        presenter.view?.showLoading("请求中...", style)
        val requestBody = params.buildSignedForm()
        val disposable = SchedulerUtil.applySchedulers(
            ApiServiceHolder.service.getMyGroupList(requestBody),
            "RetrofitManager.service.\u2026chedulerUtils.ioToMain())"
        ).subscribe(
            GroupListConsumer(presenter, style, 0),
            GroupListConsumer(presenter, style, 1),
        )
        presenter.addSubscription(disposable)
    }

    /**
     * Caches only views that are found; a missing id returns null and is looked up again on the
     * next call.
     */
    private fun getCachedView(id: Int): View? {
        return viewCache.getOrPut(id) { findViewById(id) ?: return null }
    }

    /**
     * Code 0000 shows the list, or the empty state when the list is empty. An empty list still
     * reaches the adapter through setList or the constructor, so old rows are cleared. Code 0003
     * starts a new login and shows the error state, and any other code shows the server message
     * along with the error state.
     */
    override fun onMessageFlagged(data: RequestParams) {
        if (data.getCode() == "0000") {
            (data.getMapList() as MutableList<Map<String, Any>>).let {
                if (it.isEmpty()) {
                    statusView?.showEmpty()
                } else {
                    statusView?.showContent()
                }
                if (adapter == null) {
                    adapter = MyGroupListAdapter(it).apply {
                        setOnItemClickListener(MyGroupItemClickListener(this@MyGroupListActivity))
                    }
                    (getCachedView(R.id.rcv) as RecyclerView)
                        .let { recyclerView ->
                            recyclerView.layoutManager = LinearLayoutManager(MyApplication.getAppContext())
                            recyclerView.addItemDecoration(
                                LinearItemDecoration(
                                    getDimenPixelSize(2131165814)
                                )
                            )
                            recyclerView.adapter = adapter
                        }
                } else {
                    adapter?.setList(it)
                }
            }
            refreshLayout?.setNoMoreData(true)
        } else if (data.getCode() == "0003") {
            reLogin()
            statusView?.showError()
        } else {
            ToastUtils.showShort(data.getMessage())
            statusView?.showError()
        }
    }
}
