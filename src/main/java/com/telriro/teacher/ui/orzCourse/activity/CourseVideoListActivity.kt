/*
 * Shows one course's header and loads its video list. initData parses the course map from the
 * "dataStr" extra. initView reads courseId and the header fields from that map, and loadData sends
 * courseId together with the token. So initData has to run before initView, and initView before
 * loadData. On a "0000" reply, onVideoResponse wraps the list in a DurationLoader, runs it as an
 * Observable, and keeps the Disposable so that onDestroy can cancel it. onResume posts a
 * DelayedAction one second later when an adapter exists and a position is selected.
 */
package com.telriro.teacher.ui.orzCourse.activity

import app.rx.ApiServiceHolder
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ThreadUtils
import com.bumptech.glide.Glide
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.ui.orzCourse.adapter.CourseVideoListAdapter
import com.tencent.mmkv.MMKV
import app.helpers.SchedulerUtil
import java.util.Locale
import kotlinx.android.synthetic.main.activity_course_video_list.*
import m5.CourseView
import n5.RetrofitDataManager
import app.holder2.BasePresent
import app.course.actions.DelayedAction
import app.course.actions.DurationLoader
import t8.RequestParams
import request.JsonUtils.parseMap as jsonStringToMap
import app.util2.buildSignedForm
import app.util2.getMapList
import app.util2.getValueOrDefault
import app.util2.reLogin
import app.consumer.SwitchConsumer
import app.consumer.ViewUpdateConsumer
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

class CourseVideoListActivity : BaseWhiteStatusActivity(), CourseView {
    companion object {
        const val PAGE_START = 0
    }

    val presenter by lazy {
        BasePresent<CourseView?,RetrofitDataManager>()
    }
    var videoAdapter: CourseVideoListAdapter? = null
    /**
     * Stays null until initData parses the extra, and while it is null initView skips the whole
     * header block.
     */
    var courseData: Map<*, *>? = null
    var courseId: String = ""
    /**
     * -1 means nothing is selected, and in that case onResume posts nothing.
     */
    var selectedPosition = -1
    /**
     * Holds the duration-loading subscription so that onDestroy can dispose it.
     */
    private var durationDisposable: Disposable? = null

    init {
        presenter.attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_course_video_list
    }

    override fun initData() {

        var intent = intent

        val dataStr = intent?.getStringExtra("dataStr")

        // A missing or empty extra shows a toast and finishes the screen. courseData stays null,
        // so initView fills in nothing.
        if (dataStr.isNullOrEmpty()) {
            ToastUtils.showShort("进入异常!")
            finish()
            return
        }
        courseData = jsonStringToMap(dataStr)

    }

    override fun initView() {
        courseData?.run {
            // Must be set here before loadData, which puts courseId into the request form.
            courseId= getValueOrDefault("courseId", "")

            //课程封面
            var url = "https://cdn.example${getValueOrDefault("coverPath", "")}"
            iv_cover?.let{ previewCover->
                Glide.with(this@CourseVideoListActivity)
                    .load(url)
                    .placeholder(R.mipmap.ic_launcher_round)
                    .error(R.mipmap.ic_launcher_round)
                    .into(previewCover)
            }
            //课程名
            tv_course_name.text = getValueOrDefault("courseName", "")
            //课程视频数量
            tv_video_count.text = String.format(Locale.CHINA, "视频数量 ：%s", getValueOrDefault("videoCount", "0"))
            //课程描述
            tv_video_desc.setHtml(getValueOrDefault("courseDesc", ""))
        }

    }

    override fun loadData() {
        //请求表单
        val bodyMap = RequestParams().apply {
            val token = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "")
            this["token"] = token
            this["courseId"] = courseId
        }

        presenter.run {
            checkViewAttached()
            view?.showLoading("请求中...", LoadStatus.LAYOUT)
            // The same request pattern as the course list, except that ViewUpdateConsumer and
            // SwitchConsumer handle the results.
            instance.value.run {
                addSubscription(
                    ApiServiceHolder.service.getCourseVideoList(
                        bodyMap.buildSignedForm()
                    )
                        .compose(SchedulerUtil.ioToMain())
                        .subscribe(
                            ViewUpdateConsumer(presenter),
                            SwitchConsumer(presenter),
                        )
                )
            }
        }
    }



    /**
     * Needed for the unchecked cast to List<HashMap<String, Any?>> below. An element of another
     * map type would only fail when DurationLoader reads it.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onVideoResponse(resp: RequestParams) {
        when (resp.getCode()) {
            "0000" -> {
                val data = resp.getMapList()
                val secondFun = DurationLoader(data as List<HashMap<String, Any?>>)
                // The disposable is stored so that onDestroy can stop the loader from delivering
                // results to a destroyed activity.
                durationDisposable = Observable.create(secondFun)
                    .compose(SchedulerUtil.ioToMain())
                    .subscribe(
                        ViewUpdateConsumer(this@CourseVideoListActivity),
                    )
            }
            "0003" -> {
                this@CourseVideoListActivity.reLogin()
                // Shows the error state after reLogin, the same way as the non-"0000" branch
                // below.
                statusView?.showError()
            }
            else -> {
                ToastUtils.showShort(resp.getMessage())
                statusView?.showError()
            }
        }
    }

    override fun onCourseResponse(resp: RequestParams) {

    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        // Disposed after the presenter is detached, so no pending duration result reaches the
        // view.
        durationDisposable?.dispose()
        // This clears every pending callback on the shared ThreadUtils.a handler, including a
        // DelayedAction queued by onResume, so none runs after destroy. Anything else queued on
        // that handler is dropped too.
        ThreadUtils.getMainHandler().removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        videoAdapter?.run {
            // The DelayedAction runs 1000 ms after resume, and only when an adapter exists and
            // selectedPosition is not -1.
            if (selectedPosition != -1) {
                ThreadUtils.getMainHandler().postDelayed(
                    DelayedAction(this@CourseVideoListActivity),
                    1000
                )
            }
        }
    }

}
