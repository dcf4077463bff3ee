/*
 * Shows the detail of one class record whose id comes from the launching intent. initData reads
 * and checks the id, initView inflates a header layout and keeps its text views, and loadData
 * sends a signed request through a presenter that is attached during construction and detached in
 * onDestroy. The result comes back through the onResume(RequestParams) callback, which fills the
 * header and the student list. A code of "0000" fills the page, "0003" calls reLogin, and any
 * other code shows the returned message.
 */
package com.telriro.teacher.ui.classManager.activity

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.base.listener.CartCallback
import app.consumer.DispatchingConsumer
import app.consumer.LoadSuccessConsumer
import app.data.RequestParams
import app.helpers.MmkvStringReader
import app.helpers.SchedulerUtil
import app.loader.ReviewPresenter
import app.rx.ApiServiceHolder
import app.util.DateFormatter
import com.blankj.utilcode.util.ViewUtils
import app.util2.buildSignedForm
import app.util2.getMapListByKey
import app.util2.getValueOrDefault
import app.util2.reLogin
import app.util2.setVisible

import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.ui.classManager.adapter.ClassRecordDetailStudentAdapter
import com.telriro.teacher.view.customView.RTextView
import com.telriro.teacher.view.customView.TitleBackView


import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 课程详情页面
 */
class ClassCourseRecordDetailActivity : BaseWhiteStatusActivity(), CartCallback {

    /**
     * Set in initData from the "classRecordId" extra, with an empty string when the extra is
     * absent.
     */
    private lateinit var classRecordId: String
    /**
     * Created on the first successful response only. Later responses reuse it.
     */
    private var studentAdapter: ClassRecordDetailStudentAdapter? = null

    // 顶部项目
    private var headerView: View? = null
    private var recordDateView: TextView? = null
    private var beginTimeView: TextView? = null
    private var endTimeView: TextView? = null
    private var classHoursView: TextView? = null
    private var studentCountView: TextView? = null
    private var workCountView: TextView? = null
    private var workLabelView: TextView? = null
    private var courseContentView: RTextView? = null

    override fun getLayoutId(): Int = R.layout.activity_class_record_detail
    override fun initData() {
        classRecordId = intent?.getStringExtra("classRecordId") ?: ""
        // An empty id shows a toast and closes the page.
        if (classRecordId.isEmpty()) {
            ToastUtils.showShort("进入异常!")
            finish()
        }
    }

    override fun initView() {
        // The header is inflated separately from the activity layout and is attached to the
        // adapter later, in onResume.
        headerView = ViewUtils.layoutId2View(R.layout.layout_class_record_detail_header)
        recordDateView = headerView?.findViewById(R.id.record_date_view)
        beginTimeView = headerView?.findViewById(R.id.begin_time_view)
        endTimeView = headerView?.findViewById(R.id.end_time_view)
        classHoursView = headerView?.findViewById(R.id.class_hours_view)
        studentCountView = headerView?.findViewById(R.id.student_count_view)
        workCountView = headerView?.findViewById(R.id.work_count_view)
        workLabelView = headerView?.findViewById(R.id.work_label_view)
        courseContentView = headerView?.findViewById(R.id.course_content_view)
        // Two more header views, found by raw resource id, are hidden.
        headerView?.findViewById<View>(2131297829)?.setVisible(false)
        headerView?.findViewById<View>(2131296994)?.setVisible(false)
    }

    override fun loadData() {
        val presenter = getPresenter()
        val params = RequestParams(null)
        // The request params must be filled here, with the token entry and then classRecordId,
        // before buildSignedForm builds the request body from them.
        MmkvStringReader.putDecodedString(
            "userLoginInfoFile", "userToken", "",
            "mmkvWithID(USER_LOGIN_FI\u2026codeString(KEY_TOKEN, \"\")", params, "token"
        )
        params.put("classRecordId", classRecordId)
        presenter.checkViewAttached()
        presenter.view?.showLoading("请求中...")
        presenter.getModel()
        val requestBody = params.buildSignedForm()
        // Both consumers take the presenter, which passes the response or failure back to this
        // activity's callbacks.
        val disposable = SchedulerUtil.applySchedulers(
            ApiServiceHolder.service.getClassRecordDetail(requestBody),
            "RetrofitManager.service.\u2026chedulerUtils.ioToMain())"
        ).subscribe(LoadSuccessConsumer(presenter), DispatchingConsumer(presenter))
        presenter.addSubscription(disposable)
    }

    /**
     * This is the CartCallback result handler, not the Activity lifecycle method. The second
     * argument of each outPojoWithDef call is the fallback value.
     */
    override fun onResume(data: RequestParams) {
        val code = data.getCode()
        if (code == "0000") {
            (findCachedView(R.id.title_view) as TitleBackView?)?.setTitle(data.outPojoWithDef("levelName", "课程详情"))
            // recordDate is a millisecond timestamp. "E" with Locale.CHINA adds the short weekday
            // in brackets after the formatted date.
            with(data.outPojoWithDef("recordDate", 0L)) {
                recordDateView?.text = "${DateFormatter.format(this, "yyyy年MM月dd日")}（${
                    SimpleDateFormat("E", Locale.CHINA).format(Date(this))
                }）"
            }
            beginTimeView?.text = data.outPojoWithDef("beginTime", "")
            endTimeView?.text = data.outPojoWithDef("endTime", "")
            classHoursView?.text = "${data.outPojoWithDef("classHours", "1")}课时"
            val courseContent = data.outPojoWithDef("courseContent", "") as String?
            courseContentView?.apply {
                // When the content is empty or null, placeholder text is shown and the view is
                // deselected. When content exists, the view is selected.
                if (courseContent.isNullOrEmpty()) {
                    text = "上课内容未填写"
                    isSelected = false
                } else {
                    text = courseContent
                    isSelected = true
                }
            }
            // Shows studentCount minus actualStudentConte. For example, 30 and 28 show "2人".
            studentCountView?.text = "${(data.outPojoWithDef("studentCount", 0)) - (data.outPojoWithDef("actualStudentConte", 0))}人"
            val workIden = data.outPojoWithDef("workIden", 1)
            // The work label and count are shown only when workIden is 0.
            workLabelView?.setVisible(workIden == 0)
            workCountView?.setVisible(workIden == 0)
            val studentList = data.getMapListByKey("students")
            // 统计 workIden 为 1 的学生人数
            if (workIden == 0 && studentList.isNotEmpty()) {
                // A student with no workIden entry counts as 1. For students with workIden 1, 0
                // and none, the count is 2.
                val count = studentList.count { it.getValueOrDefault("workIden", 1) == 1 }
                workCountView?.text = "${count}人"
            }
            if (studentAdapter == null) {
                // The workIden == 0 flag is fixed when the adapter is created. The header is
                // attached to this one adapter instance.
                studentAdapter = ClassRecordDetailStudentAdapter(studentList as MutableList<Map<String, Any?>>, workIden == 0)
                (findCachedView(R.id.rcv) as RecyclerView).layoutManager = LinearLayoutManager(MyApplication.getAppContext())
                (findCachedView(R.id.rcv) as RecyclerView).adapter = studentAdapter
                headerView?.let { studentAdapter?.setHeaderView(it) }
            } else {
                studentAdapter?.setList(studentList)
            }
        } else if (code == "0003") reLogin() else ToastUtils.showShort(data.getMessage())
    }

    override fun onPause(data: RequestParams) = Unit
    override fun onReset(data: RequestParams) = Unit
    override fun onBack(data: RequestParams) = Unit
    private val presenterLazy = kotlin.lazy { ReviewPresenter() }
    fun getPresenter() : ReviewPresenter {
        return presenterLazy.value
    }
    /**
     * presenterLazy must stay declared above this init block, because Kotlin runs property
     * initializers and init blocks in source order.
     */
    init {
        getPresenter().attachView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        getPresenter().detachView()
    }

    // 按 id 缓存已查找到的控件
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Only successful lookups are cached, so an id that is not found is searched again on every
     * call.
     */
    fun findCachedView(resId: Int): View? {
        var view = viewCache[resId]
        if (view == null) {
            view = findViewById<View>(resId)
            if (view != null) {
                viewCache[resId] = view
            }
        }
        return view
    }
}
