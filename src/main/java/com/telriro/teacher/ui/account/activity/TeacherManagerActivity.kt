/*
 * Shows the teachers bound to the organisation and lets the user refresh the list, add a teacher
 * or react to removals. loadData and pull-to-refresh both call loadTeachers, which sends a signed
 * request with the stored login token through the presenter. The list response is handled by
 * result code in onTeacherListLoaded. An AddTeacherEvent either removes one row in place or
 * reloads the whole list. The presenter is attached while the activity is constructed and detached
 * in onDestroy, so requests can only reach it in between.
 */
package com.telriro.teacher.ui.account.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.event.AddTeacherEvent
import com.telriro.teacher.ui.account.adapter.TeacherManagerRcvAdapter
import com.telriro.teacher.view.LinearItemDecoration
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mmkv.MMKV
import contract.AddTeacherView
import kotlinx.android.synthetic.main.activity_teacher_manager.*
import app.ui.listener.MultiClickListener
import app.ui.listener.ViewEventDispatcher
import app.consumer.RequestPresenter
import app.consumer.ResultConsumer
import com.scwang.smart.refresh.layout.api.RefreshLayout
import app.rx.ApiServiceHolder
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import request.RequestParams
import app.callback.ActivityRoute
import app.helpers.SchedulerUtil.applySchedulers as applyIoToMain
import app.util2.buildSignedForm
import app.util2.getDimenPixelSize
import app.util2.getMapList
import app.util2.reLogin
import app.util2.setViewSize

@ActivityRoute
class TeacherManagerActivity : BaseWhiteStatusActivity(), AddTeacherView, View.OnClickListener {
    val presenter by lazy { RequestPresenter() }

    /**
     * Reading presenter here creates it during construction and attaches this activity as its
     * view, so the first loadTeachers call already has a view to report loading to.
     */
    init {
        presenter.attachView(this@TeacherManagerActivity)
    }

    /**
     * -1 means no row is waiting to be removed, and onUnbindResult sends a removal event only for
     * any other value.
     */
    var removePosition = -1
    /**
     * Stays null until the first successful load, which also sets up the RecyclerView.
     */
    var adapter: TeacherManagerRcvAdapter? = null
    override fun onTeacherListLoaded(result: RequestParams) {
        // "0000" is success, "0003" sends the user to log in again, and any other code shows the
        // server message and the error state.
        when (result.code) {
            "0000" -> {
                val data = result.getMapList()
                if (data.isEmpty()) {
                    statusView?.showEmpty()
                } else {
                    statusView?.showContent()
                }
                // Layout manager and item decoration are set only once, because adding the
                // decoration on every reload would stack the spacing between rows.
                if (adapter == null) {
                    adapter = TeacherManagerRcvAdapter(data).apply {
                        setOnItemClickListener(ViewEventDispatcher(this@TeacherManagerActivity))
                        setOnItemLongClickListener(MultiClickListener(this@TeacherManagerActivity))
                    }
                    rcv.layoutManager = LinearLayoutManager(MyApplication.getAppContext())
                    rcv.setHasFixedSize(true)
                    rcv.addItemDecoration(
                        LinearItemDecoration(
                            getDimenPixelSize(
                                this@TeacherManagerActivity, R.dimen.mResourceSize4
                            )
                        )
                    )
                    rcv.adapter = adapter
                } else {
                    adapter?.setList(data)
                }
                // The whole list arrives in one response, so load-more is marked as finished after
                // every successful load.
                refreshLayout?.setNoMoreData(true)
            }
            "0003" -> {
                this@TeacherManagerActivity.reLogin()
            }

            else -> {
                ToastUtils.showShort(result.message)
                statusView?.showError()
            }
        }

    }

    override fun onUnbindResult(result: RequestParams) {
        when (result.code) {
            "0000" -> {
                ToastUtils.showShort("成功移解除该老师与机构的绑定关系")
                // An event is sent only for a real row index; with -1 the toast is the only
                // effect.
                if(removePosition != -1) {
                    AddTeacherEvent(true, removePosition).sendEvent()
                }
            }
            "0003" -> {
                this@TeacherManagerActivity.reLogin()
            }

            else -> {
                ToastUtils.showShort(result.message)
            }
        }
    }

    override fun onLoadFinished(data: RequestParams) {}
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_btn -> {
                startActivity(Intent(this@TeacherManagerActivity, AddTeacherActivity::class.java))
            }
        }
    }

    /**
     * Runs on the main thread because both branches change views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: AddTeacherEvent?) {
        if (event != null) {
            // A removal event deletes only the row at event.position and shows the empty state
            // once the last row is gone; any other event reloads the whole list with the LAYOUT
            // status.
            if(event.isRemove){
                adapter?.removeAt(event.position)
                val data = adapter?.data
                if(adapter != null && data != null && data.isEmpty()){
                    statusView?.showEmpty()
                }
            }else{
                loadTeachers(LoadStatus.LAYOUT)
            }
        }
    }

    override fun initView() {
        val imageView = ImageView(this)
        imageView.setImageResource(R.mipmap.icon_add)
        // Padding is cleared before the icon is added, and the icon is then sized to
        // mResourceSize12 in both directions.
        rl_btn.setPadding(0, 0, 0, 0)
        rl_btn.addView(imageView)
        val size = getDimenPixelSize(this, R.dimen.mResourceSize12)
        imageView.setViewSize(size, size)
        rl_btn.setOnClickListener(this)
    }

    override fun initListener() {
        super.initListener()
        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            // There are no further pages, so a load-more gesture is closed at once as successful.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                (refreshLayout as SmartRefreshLayout).finishLoadMore(true)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadTeachers(LoadStatus.REFRESH)
            }

        })
    }

    override fun initData() {}

    override fun loadData() {
        loadTeachers(LoadStatus.LAYOUT)
    }

    fun loadTeachers(status: LoadStatus) {
        val params = RequestParams(null)
        // A missing token becomes an empty string, so the request is still sent rather than
        // failing here.
        val token: String = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: ""
        params.put("token", token)
        presenter.checkViewAttached()
        presenter.view?.showLoading("请求中...", status)
        presenter.model
        val requestBody = params.buildSignedForm()
        // The response is delivered on the main thread, and the same LoadStatus goes to both
        // consumers.
        val disposable = applyIoToMain(ApiServiceHolder.service.selectTeachersByOrz(requestBody))
            .subscribe(ResultConsumer(presenter, status, 0), ResultConsumer(presenter, status, 1))
        // The subscription is handed to the presenter and kept with its other subscriptions.
        presenter.addSubscription(disposable)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_teacher_manager
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }
}
