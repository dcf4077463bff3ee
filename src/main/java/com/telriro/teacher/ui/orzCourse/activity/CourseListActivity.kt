/*
 * Loads the course list once, shows it in a RecyclerView, and opens a course's video list.
 * loadData puts the stored login token into a signed form and hands the request to the presenter's
 * subscription. The presenter is attached in init and detached in onDestroy. onCourseResponse is
 * the CourseView callback that handles the reply: on "0000" it fills the list, on "0003" it calls
 * reLogin, and on any other code it shows the server message. openVideoList turns the tapped item
 * into JSON and sends it to CourseVideoListActivity, whose initData parses it back.
 */
package com.telriro.teacher.ui.orzCourse.activity

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import app.rx.ApiServiceHolder
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.ui.orzCourse.adapter.CourseListAdapter
import com.telriro.teacher.view.LinearItemDecoration
import com.tencent.mmkv.MMKV
import app.helpers.SchedulerUtil
import app.ui.listener.MultiClickListener
import app.ui.listener.ViewEventDispatcher
import kotlinx.android.synthetic.main.activity_course_list.*
import m5.CourseView
import n5.RetrofitDataManager
import app.holder2.BasePresent
import t8.RequestParams
import request.JsonUtils.toJson as mapToJsonString
import app.util2.buildSignedForm
import app.util2.getDimenPixelSize
import app.util2.getMapList
import app.util2.reLogin
import app.consumer.LoadResultConsumer
import app.consumer.ShareResultConsumer

class CourseListActivity : BaseWhiteStatusActivity(), CourseView {

    companion object {
        const val PAGE_START = 0
    }

    /**
     * Lazy, but the init block reads it during construction, so it is created together with the
     * activity.
     */
    val presenter: BasePresent<CourseView?, RetrofitDataManager> by lazy {
        BasePresent()
    }
    var courseAdapter: CourseListAdapter? = null

    /**
     * Attaches before any lifecycle callback, so checkViewAttached in loadData finds a view.
     */
    init {
        presenter.attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_course_list
    }

    override fun initView() {
        title_view?.setTitle("课程视频")
        // Refresh, load-more and auto load-more are all turned off and only overscroll drag is
        // left, because the list is fetched in a single request.
        refreshLayout?.let { refreshLayout ->
            refreshLayout.setEnableAutoLoadMore(false)
            refreshLayout.setEnableLoadMore(false)
            refreshLayout.setEnableRefresh(false)
            refreshLayout.setEnableOverScrollDrag(true)
        }
    }

    override fun initData() {

    }

    override fun loadData() {
        //请求表单
        val bodyMap = RequestParams()
        // If no token is stored, the decode default is used and the request is still sent.
        val token = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "")
        bodyMap["token"] = token

        // checkViewAttached comes before showLoading, so the loading layout is only shown for an
        // attached view.
        presenter.run {
            checkViewAttached()
            view?.showLoading("请求中...", LoadStatus.LAYOUT)
            instance.value.run {
                addSubscription(
                    ApiServiceHolder.service.getCourseList(
                        bodyMap.buildSignedForm()
                    )
                        .compose(SchedulerUtil.ioToMain())
                        .subscribe(
                            LoadResultConsumer(presenter),
                            ShareResultConsumer(presenter),
                        )
                )
            }
        }
    }


    @Suppress("UNCHECKED_CAST")
    override fun onCourseResponse(resp: RequestParams) {
        // The code string from the response envelope picks the branch, and only "0000" reads the
        // list.
        when (resp.getCode()) {
            "0000" -> {
                val list = resp.getMapList()
                // An empty list shows the empty state but still goes to the adapter, so older rows
                // are cleared on a later load.
                if (list.isEmpty())
                    statusView?.showEmpty()
                else
                    statusView?.showContent()
                // The first success builds the adapter, the layout manager and the divider. Later
                // successes only replace the data, which keeps a second decoration from being
                // added.
                if (courseAdapter == null) {

                    courseAdapter = CourseListAdapter(list).apply {
                        // Taps on these two child views go to MultiClickListener, and taps on the
                        // whole row go to ViewEventDispatcher.
                        addChildClickViewIds(R.id.cl_course, R.id.tv_learn)
                        setOnItemClickListener(ViewEventDispatcher(this@CourseListActivity))
                        setOnItemChildClickListener(MultiClickListener(this@CourseListActivity))
                    }

                    rcv.layoutManager = LinearLayoutManager(this@CourseListActivity)
                    rcv.addItemDecoration(LinearItemDecoration(getDimenPixelSize( R.dimen.dp_size_15)).apply {
                        showFirstDivider = true
                    })
                    rcv.adapter = courseAdapter
                } else {
                    courseAdapter?.run {
                        setList(list)
                    }
                }
                // Without paging, every successful load is the full list.
                refreshLayout?.setNoMoreData(true)
            }
            "0003" -> {
                this@CourseListActivity.reLogin()
                // The error state is shown after reLogin, so this screen does not stay on its
                // loading layout.
                statusView?.showError()
            }
            else -> {
                ToastUtils.showShort(resp.getMessage())
                statusView?.showError()
            }


        }
    }

    override fun onVideoResponse(resp: RequestParams) {
        //nothing
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    /**
     * Does nothing if the adapter has not been built yet or the item at position is null. The item
     * must be a Map for the cast to succeed.
     */
    fun openVideoList(position: Int) {
        var data = courseAdapter?.data?.get(position) as Map<*, *>?
        data?.apply {
            // The map is passed as a JSON string in the "dataStr" extra, which is the key
            // CourseVideoListActivity.initData reads.
            var courseDataStr = mapToJsonString(data)
            var intent = Intent(this@CourseListActivity, CourseVideoListActivity::class.java).apply {
                putExtra("dataStr", courseDataStr)
            }
            startActivity(intent)
        }
    }


}
