/*
 * The teacher's class list screen. `loadData`, and the create-class and dissolve-class events,
 * call `requestClassList`, which submits only the stored token through `SubmitPresenter`.
 * `onLoaded` builds the adapter and `RecyclerView` setup on the first successful response and
 * replaces the list afterwards. It also stores `classTransferCount` in `UserSessionStore` and
 * refreshes the badge from there. The right-hand title button opens a `ClassTransferPopup` for
 * creating a class or viewing exchange records. Pull-to-refresh and load-more are disabled, so the
 * list reloads only through these requests.
 */
package com.telriro.teacher.ui.classManager.activity

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.listener.HomeCallback
import app.callback.ActivityRoute
import app.classmanager.callback.OpenCreateClassAction
import app.classmanager.callback.OpenExchangeRecordAction
import app.classmanager.callback.ViewActionHandler
import app.export.UserSessionStore
import app.loader.SubmitPresenter
import app.popup.ClassTransferPopup
import app.filter.showAtAnchor
import app.util2.dpToPx
import app.util2.getDimenPixelSize
import app.util2.getMapList
import app.util2.reLogin
import app.util2.setVisible
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.base.event.CreateClassEvent
import com.telriro.teacher.base.event.DissolveClassEvent
import com.telriro.teacher.base.event.StudentExchangeClassEvent
import com.telriro.teacher.ui.classManager.adapter.ClassesManagerListAdapter
import com.telriro.teacher.view.LinearItemDecoration
import com.telriro.teacher.view.customView.RTextView
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.blankj.utilcode.util.ViewUtils
import t8.RequestParams

@ActivityRoute
class ClassManagerMainActivity : BaseWhiteStatusActivity(), HomeCallback,
    View.OnClickListener {
    companion object {
        const val INITIAL_INDEX = 0
    }

    /**
     * Stays null until the first successful list response. The null check in `onLoaded` relies on
     * this to decide whether to do the one-time `RecyclerView` setup.
     */
    var classListAdapter: ClassesManagerListAdapter? = null
    /**
     * Created on the first click and reused after that.
     */
    var popupMenu: ClassTransferPopup? = null
    /**
     * The badge inside the inflated transfer layout. `updateTransferCount` sets its text and
     * visibility.
     */
    var transferCountView: RTextView? = null
    val viewCache = mutableMapOf<Int, View>()

    /**
     * `presenterLazy` keeps the `Lazy` itself. The `init` block reads `presenter`, so the instance
     * is created during construction anyway.
     */
    val presenterLazy = lazy { SubmitPresenter() }
    val presenter by presenterLazy

    init {
        presenter.attachView(this)
    }

    /**
     * Always reads the stored value (default 0) instead of a response, and hides the badge when
     * the count is 0 or less.
     */
    fun updateTransferCount() {
        val count = UserSessionStore.getLoginValue("classTransferCount", 0)
        val transferCount: Int = count
        transferCountView?.apply {
            text = transferCount.toString()
            setVisible(transferCount > 0)
        }
    }

    override fun initView() { // 添加转班视图
        findViewById<TextView>(R.id.tv_title).setText("班级管理")
        statusView?.setEmptyContent("暂无班级，点击右上角创建班级")
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setEnableRefresh(false)
        refreshLayout?.setEnableOverScrollDrag(true)
        // The transfer layout is inflated into `rl_btn` after clearing its padding. The whole
        // button area then routes clicks to `onClick`.
        val transferView = ViewUtils.layoutId2View(R.layout.layout_class_manager_rlt)
        transferCountView = transferView.findViewById<RTextView>(R.id.tv_class_transfer)
        findViewById<RelativeLayout>(R.id.rl_btn).setPadding(0, 0, 0, 0)
        findViewById<RelativeLayout>(R.id.rl_btn).addView(transferView)
        findViewById<View>(R.id.rl_btn).setOnClickListener(this)
    }

    override fun getLayoutId(): Int
        = R.layout.activity_class_manager_main

    override fun initData() {
    }

    /**
     * 网络请求，获取班级列表
     */
    override fun loadData() {
        requestClassList()
    }

    /**
     * All three subscribers run on the main thread. Create and dissolve events reload the full
     * list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: CreateClassEvent?) {
        event?.let { requestClassList() }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: StudentExchangeClassEvent?) {
        // Only type 1 exchange events refresh the badge, and they reuse the stored count without a
        // new request.
        event?.takeIf { it.type == 1 }?.let { updateTransferCount() }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: DissolveClassEvent?) {
        event?.let { requestClassList() }
    }

    /**
     * These callbacks are required by `HomeCallback` but do nothing on this screen.
     */
    override fun onJoin(data: RequestParams) {}
    override fun onQuit(data: RequestParams) {}
    override fun onZoom(data: RequestParams) {}
    override fun onLoaded(data: RequestParams) {
        when (data.code) {
            "0000" -> {
                // 1、获取最新班级列表
                val newClassList: List<Map<String, Any>> = data.getMapList()
                // An empty result shows the empty state, but the list is still passed on below, so
                // any old rows are cleared too.
                if(newClassList.isNullOrEmpty()) {
                    statusView?.showEmpty()
                }else statusView?.showContent()

                // 2、刷新页面  分两种情况 1 第一次加载   2 刷新下拉之后加载
                when(classListAdapter) {
                    // 2.1 第一次加载
                    null -> {
                        // This branch runs only while the adapter is null, so the layout manager
                        // and item decoration are added just once. Repeating this on every refresh
                        // would stack decorations.
                        classListAdapter = ClassesManagerListAdapter(newClassList).apply {
                            setOnItemClickListener(ViewActionHandler(this@ClassManagerMainActivity))
                        }
                        findViewById<RecyclerView>(R.id.rcv)
                            .apply {
                                layoutManager = LinearLayoutManager(MyApplication.getAppContext())
                                setHasFixedSize(true)
                                addItemDecoration(
                                    LinearItemDecoration(
                                        this@ClassManagerMainActivity.getDimenPixelSize(R.dimen.dp_10)
                                    )
                                )
                                adapter = classListAdapter
                            }
                    }
                    // 2.2 下拉刷新之后加载
                    else -> {
                        classListAdapter?.setList(newClassList)
                    }
                }
                // Paging is never used here, so no-more-data is set after every successful load.
                refreshLayout?.setNoMoreData(true)
                // The count from the response is saved before `updateTransferCount` runs, because
                // that method reads only from `UserSessionStore`.
                val classCount = data.getInt("classTransferCount", 0)
                UserSessionStore.putLoginValue("classTransferCount", classCount)
                updateTransferCount()
            }
            "0003" -> {
                // Both failure paths leave the status view in its error state. "0003" additionally
                // calls `reLogin`.
                this@ClassManagerMainActivity.reLogin()
                statusView?.showError()
            }
            else -> {
                ToastUtils.showShort(data.message)
                statusView?.showError()
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.rl_btn -> {
                // The popup opens only when it is not already showing. It is built once and shown
                // 10dp above the normal anchor position.
                if (popupMenu == null || !(popupMenu?.isShowing ?: false)) {
                    if (popupMenu == null)
                        popupMenu = ClassTransferPopup(
                            this@ClassManagerMainActivity,
                            OpenCreateClassAction(this@ClassManagerMainActivity),
                            OpenExchangeRecordAction(this@ClassManagerMainActivity)
                        )
                    popupMenu?.showAtAnchor(v, (-10).dpToPx())
                }
            }
        }
    }

    fun requestClassList() {
        // The request carries only the token, read from the same store as the file search (an
        // empty string if none).
        presenter.submit(RequestParams(null).apply {
            put("token", MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", ""))
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the view attached in `init`.
        presenter.detachView()
    }

    fun getView(id: Int): View? {
        val map = viewCache
        // Uses the same cache-then-find pattern as `findViewCached`, storing only non-null
        // lookups.
        if (map.containsKey(id)) return map[id]

        return findViewById<View>(id).also {
            if (it != null) map[id] = it
        }
    }

}
