/*
 * Screen for composing a class session record: it loads the class's student list, lets the teacher
 * set date, time range, class hours, course content and per-student attendance and homework, then
 * submits one signed form. loadData sends a request whose successful response reaches onBack,
 * which builds the student adapter with the shared header and a footer holding the submit button.
 * Header pickers write into the activity's fields (recordDate, beginTime, classHours and the
 * readiness flags) through listener objects that receive the activity itself. The submit handler
 * reads those fields plus the adapter's data, and onPause reacts to the submit result by toasting,
 * broadcasting AddClassRecordEvent and finishing.
 */
package com.telriro.teacher.ui.classManager.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.rx.ApiServiceHolder
import app.classmanager.callback.ActivityClickListener
import app.classmanager.callback.AttendanceSelectListener
import app.classmanager.callback.ClassHourSelectListener
import app.classmanager.callback.CourseContentInputListener
import app.classmanager.callback.DatePickListener
import app.classmanager.callback.SelectAllCheckedListener
import app.classmanager.callback.TimePickListener
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.kyleduo.switchbutton.SwitchButton
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.event.AddClassRecordEvent
import com.telriro.teacher.ui.classManager.adapter.ClassRecordStudentListAdapter
import com.telriro.teacher.view.customView.RTextView
import common.DateFormatter
import com.blankj.utilcode.util.ViewUtils
import app.consumer.LoadResultConsumer
import app.consumer.ShareResultConsumer
import app.consumer.SwitchConsumer
import app.consumer.ViewUpdateConsumer
import app.dialog2.InputDialog
import app.dialog6.showDoubleToast
import io.reactivex.internal.functions.Functions
import app.helpers.MmkvStringReader
import app.helpers.SchedulerUtil
import app.base.listener.CartCallback
import app.loader.ReviewPresenter
import net.RequestParams
import app.filter.WheelPickerPopup
import app.popup.DatePickerPopup
import app.popup.TimeRangePopup
import app.util2.buildSignedForm
import app.util2.getMapList
import app.util2.getValueOrDefault
import app.util2.reLogin
import app.util2.setVisible
import java.util.Date
import java.util.Locale

/**
 * 添加上课记录
 */
class AddClassCourseRecordActivity :
    BaseWhiteStatusActivity(), CartCallback, View.OnClickListener {

    /**
     * Created lazily but first touched in the init block, so the presenter exists and holds this
     * view from construction; onDestroy detaches it.
     */
    val presenter by lazy { ReviewPresenter() }

    /**
     * Stays null until the first successful student-list response, and the submit confirmation
     * returns early while it is null.
     */
    var studentAdapter: ClassRecordStudentListAdapter? = null

    var headerView: View? = null
    var submitButton: RTextView? = null
    /**
     * Cache for views looked up from the activity layout by id, used mainly for the RecyclerView
     * that also anchors every bottom popup.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Returns the cached view when present; otherwise it calls findViewById and stores only a
     * non-null result, so a missing view is looked up again next time. The cast to T is unchecked,
     * so asking for one id with two different types fails only where the result is used.
     */
    private fun <T : View> findViewCachedRecord(id: Int): T? {
        @Suppress("UNCHECKED_CAST")
        return (viewCache[id] as T?) ?: findViewById<T>(id)?.also { viewCache[id] = it }
    }

    var workSwitch: SwitchButton? = null
    var dateView: TextView? = null
    var startTimeView: TextView? = null
    var endTimeView: TextView? = null
    var classHoursView: TextView? = null
    var attendanceCountView: TextView? = null
    var worksCountView: TextView? = null
    var noteView: TextView? = null
    var courseContentView: RTextView? = null

    // 传递给服务器的班课ID
    lateinit var classId: String

    // 上课日期，默认当前日期
    var recordDate: Date = Date()

    // 选择的课时,默认为1
    var classHours = "1"

    // 默认开始时间
    var beginTime = "00:00"

    // 默认结束时间
    var endTime = "00:00"

    // 默认时间的小时分钟
    var startHour = 6

    /**
     * startHour through endMinute only seed the initial selection of the time-range popup (6:00 to
     * 6:30); the submitted times come from beginTime and endTime instead.
     */
    var startMinute = 0

    var endHour = 6

    var endMinute = 30

    /**
     * The three ready flags together gate the submit button through updateSubmitEnabled; none of
     * them is set to true in this class.
     */
    var attendanceReady = false

    var contentReady = false

    var timeReady = false

    // 出勤情况
    var attendanceMap = HashMap<String, Any>()

    // 作业
    var worksMap = HashMap<String, Any>()

    /**
     * Runs during construction, before onCreate, so the view is attached before any lifecycle
     * callback can trigger a request.
     */
    init {
        presenter.attachView(this)
    }

    companion object {
        /**
         * Enables submit only when attendanceReady, contentReady and timeReady are all true; it
         * does nothing before the footer has been created and submitButton is set.
         */
        @JvmStatic
        fun updateSubmitEnabled(activity: AddClassCourseRecordActivity) {
            activity.submitButton?.isEnabled =
                activity.attendanceReady && activity.contentReady && activity.timeReady
        }

        /**
         * Shows how many entries in the chosen map have the value false. Example: {a=true,
         * b=false, c=false} gives 2, and an empty map gives 0. isWork picks between worksMap with
         * worksCountView and attendanceMap with attendanceCountView.
         */
        @JvmStatic
        fun updateCountText(activity: AddClassCourseRecordActivity, isWork: Boolean) {
            if (isWork) {
                activity.worksCountView?.text = String.format(
                    Locale.CHINESE,
                    "%d\u4eba",
                    if (activity.worksMap.isEmpty()) 0 else activity.worksMap.count { it.value == false }
                )
            } else {
                activity.attendanceCountView?.text = String.format(
                    Locale.CHINESE,
                    "%d\u4eba",
                    if (activity.attendanceMap.isEmpty()) 0 else activity.attendanceMap.count { it.value == false }
                )
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_add_class_course_record

    /**
     * A missing "classId" extra leaves classId as an empty string rather than failing the
     * lateinit, so later requests are sent with an empty id.
     */
    override fun initData() {
        classId = intent?.getStringExtra("classId") ?: ""
    }

    /**
     * The header is inflated on its own rather than found in the activity layout, so its children
     * must be looked up through headerView; it is attached to the adapter only later, in onBack.
     */
    override fun initView() {
        headerView = ViewUtils.layoutId2View(R.layout.item_add_new_class_course_top)
        dateView = headerView?.findViewById(R.id.tv11)
        startTimeView = headerView?.findViewById(R.id.tv8)
        endTimeView = headerView?.findViewById(R.id.tv7)
        classHoursView = headerView?.findViewById(R.id.tv6)
        attendanceCountView = headerView?.findViewById(R.id.tv4)
        worksCountView = headerView?.findViewById(R.id.tv1)
        noteView = headerView?.findViewById(R.id.tv2)
        courseContentView = headerView?.findViewById(R.id.tv5)
        workSwitch = headerView?.findViewById(R.id.sb_works_settings)

        // Turning off change animations stops rows from cross-fading whenever a single item is
        // rebound; the cast assumes the RecyclerView's animator is a SimpleItemAnimator.
        findViewCachedRecord<RecyclerView>(R.id.rcv)?.itemAnimator?.let {
            (it as SimpleItemAnimator).supportsChangeAnimations = false
        }
        // 添加课堂默认没有给学生备注，所以隐藏备注
        noteView?.setVisible(false)
        // 添加课堂默认没有批改作业，所以隐藏作业数量
        worksCountView?.setVisible(false)
    }

    /**
     * The default back behaviour is replaced by a two-button confirmation, and finish runs only
     * from the confirming button's callback.
     */
    override fun onBackPressed() {
        supportFragmentManager.showDoubleToast(
            "exitActivityTips",
            "\u9000\u51fa\u9875\u9762\u5df2\u7f16\u8f91\u7684\u5185\u5bb9\u5c06\u4e22\u5931\uff0c\u662f\u5426\u9000\u51fa\uff1f",
            "\u7ee7\u7eed\u7f16\u8f91",
            "\u9000\u51fa",
            false
        ) {
            finish()
        }
    }

    /**
     * Every branch opens a popup or dialog anchored to the student RecyclerView; the chosen values
     * come back through the listener objects, which get this activity as their argument.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_flow_date -> {
                // date picker popup
                DatePickerPopup(
                    this,
                    recordDate,
                    DatePickListener(this)
                ).showAtBottom(
                    findViewCachedRecord<RecyclerView>(R.id.rcv)
                )
            }

            // The popup opens on the current startHour/startMinute and endHour/endMinute, so a
            // previous pick is shown again if TimePickListener writes it back.
            R.id.iv_flow_time -> {
                TimeRangePopup(
                    this,
                    startHour = startHour, startMinute = startMinute,
                    endHour = endHour, endMinute = endMinute,
                    callback = TimePickListener(this)
                ).showAtBottom(
                    findViewCachedRecord<RecyclerView>(R.id.rcv)
                )
            }

            R.id.iv_flow_hour -> {
                // The loop runs for i = 1 and 2 only, giving two class-hour options, and setItems
                // preselects index 0, the first option.
                val classHourPopup = WheelPickerPopup(this, "\u9009\u62e9\u8bfe\u65f6")
                // 选项数据源
                val items: MutableList<String> = arrayListOf()
                // 显示选项
                for (i in 1 until 3) {
                    items.add(i.toString() + "\u8bfe\u65f6")
                }
                classHourPopup.setItems(items, 0, "")

                classHourPopup.selectionListener = ClassHourSelectListener(this)
                classHourPopup.showAtBottom(
                    findViewCachedRecord<RecyclerView>(R.id.rcv)
                )
            }

            // Existing course text is prefilled only when the content view is selected; otherwise
            // the dialog opens empty. Input is limited to 1000 characters.
            R.id.tv5 -> {
                val arguments =
                    InputDialog.Builder(this)
                        .setButtons("\u586b\u5199", "\u4e0a\u8bfe\u5185\u5bb9")
                        .setMaxLength(1000)
                        .setHint("\uff08例如：标日上册第5课，动词变形）")
                        .setText(if (view?.isSelected == true) courseContentView!!.text.toString() else "")
                arguments.inputListener = CourseContentInputListener(this)
                arguments.positiveText = "\u786e\u5b9a"
                arguments.positiveEnabled = true
                arguments.create()?.show(arguments)
            }

            R.id.tv_add_new_course -> {
                supportFragmentManager.showDoubleToast(
                    "submitTips",
                    "确定提交当前上课记录?",
                    "继续编辑",
                    "提交"
                ) {
                    // Runs only after the user confirms, and sends nothing if the student list has
                    // not loaded yet.
                    val adapter = studentAdapter ?: return@showDoubleToast

                    // 是否可以批改作业
                    val isCanGraded = adapter.editMode

                    //获取所有student集合
                    val studentList = adapter.data
                    // Builds one map per student row in adapter order. Rows are read as untyped
                    // maps, and absent keys fall back to the defaults given to getValueOrDefault.
                    val dataList = ArrayList<HashMap<String, Any?>>()

                    studentList.forEach { student ->
                        val studentMap = student as Map<*, *>
                        val dataMap = HashMap<String, Any?>()
                        dataMap["studentId"] = studentMap.getValueOrDefault("studentId", "")
                        dataMap["attendanceIden"] = studentMap.getValueOrDefault("attendanceIden", 0)

                        // A remark is sent only for a nonzero attendanceIden, defaulting to a
                        // fixed placeholder text when none was entered; a student with
                        // attendanceIden 0 gets no remark key.
                        if ((studentMap.getValueOrDefault("attendanceIden", 0) as Number).toInt() != 0) dataMap["remark"] = studentMap.getValueOrDefault("remark", "未备注")
                        if (isCanGraded) {
                            // 批改作业
                            val workIden = (studentMap.getValueOrDefault("workIden", 0) as Number).toInt()
                            dataMap["workIden"] = workIden
                            // The score is kept only when workIden is 0, with a default of 10 when
                            // unset. Example: workIden 0 with no score sends score 10, while
                            // workIden 1 sends score 0 whatever was entered.
                            val score = if (workIden == 0) (studentMap.getValueOrDefault("score", 10) as Number).toInt() else 0
                            dataMap["score"] = score
                        }
                        dataList.add(dataMap)
                    }

                    // The token read from MMKV is stored in the params under "token", next to the
                    // class-level fields, before the whole set is signed.
                    val data = RequestParams(null).apply {
                        putList(dataList)
                        MmkvStringReader.putMmkvString(
                            "userLoginInfoFile",
                            "userToken",
                            "",
                            "mmkvWithID(USER_LOGIN_FI\u2026codeString(KEY_TOKEN, \"\")",
                            this,
                            "token"
                        )
                        put("classId", classId)
                        // 是否作业
                        val isWork = workSwitch?.isChecked ?: false
                        // The flag is inverted: a checked switch sends 0 and an unchecked or
                        // missing switch sends 1.
                        put("workIden", if (isWork) 0 else 1)
                        // Only the day part of recordDate is sent; the times go separately as the
                        // beginTime and endTime strings.
                        put("recordDate", DateFormatter.format(recordDate, "yyyy-MM-dd"))
                        put("beginTime", beginTime)
                        put("endTime", endTime)
                        put("courseContent", courseContentView!!.text.toString())
                        put("classHours", classHours)
                    }
                    // Shows a loading indicator, then subscribes to the add-record call through
                    // the scheduler helper, with the presenter-bound consumers handling the result
                    // and any error.
                    presenter.checkViewAttached()
                    presenter.view?.showLoading("\u8bf7\u6c42\u4e2d...")
                    presenter.addSubscription(
                        SchedulerUtil
                            .applySchedulers(
                                presenter.repository
                                    .let {
                                        ApiServiceHolder.service
                                            .addClassCourseRecord(data.buildSignedForm())
                                    },
                                "RetrofitManager.service.\u2026chedulerUtils.ioToMain())"
                            )
                            .subscribe(
                                ViewUpdateConsumer(presenter),
                                SwitchConsumer(presenter),
                                Functions.EMPTY_ACTION,
                                Functions.emptyConsumer()
                            )
                    )
                }
            }
        }
    }

    /**
     * Detaching after the superclass teardown keeps late responses from reaching the finished
     * activity through the presenter.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    /**
     * The header must already be inflated by initView; the submit button is not wired here because
     * the footer does not exist until onBack.
     */
    override fun initListener() {
        super.initListener()
        headerView?.findViewById<View>(R.id.iv_flow_date)?.setOnClickListener(this)
        headerView?.findViewById<View>(R.id.iv_flow_time)?.setOnClickListener(this)
        headerView?.findViewById<View>(R.id.iv_flow_hour)?.setOnClickListener(this)
        courseContentView?.setOnClickListener(this)
        // SelectAllCheckedListener receives the activity, so switch changes can act on the
        // activity's own fields.
        workSwitch?.setOnCheckedChangeListener(SelectAllCheckedListener(this))
    }

    /**
     * Left empty, so responses delivered to onResume are ignored.
     */
    override fun onResume(data: RequestParams) = Unit

    /**
     * Code "0000" means the record was saved: toast, notify listeners with AddClassRecordEvent,
     * then close. "0003" calls reLogin, and any other code shows the server message.
     */
    override fun onPause(data: RequestParams) {
        when (data.getCode()) {
            "0000" -> {
                ToastUtils.showShort("\u4e0a\u8bfe\u8bb0\u5f55\u6dfb\u52a0\u6210\u529f!")
                AddClassRecordEvent().sendEvent()
                finish()
            }

            "0003" -> reLogin()
            else -> ToastUtils.showShort(data.getMessage())
        }
    }

    /**
     * On "0000" the response's map list becomes the student rows, and the loading layout switches
     * to content.
     */
    override fun onBack(data: RequestParams) {
        when (data.getCode()) {
            "0000" -> {
                val classRecordStudentList = data.getMapList()
                statusView?.showContent()
                // The first successful load builds and wires the adapter, header and footer; later
                // loads only replace the rows, so the header and footer are added once.
                val currentAdapter = studentAdapter
                if (currentAdapter == null) {
                    val newAdapter = ClassRecordStudentListAdapter(classRecordStudentList as MutableList<Map<String, Any?>>).also {
                        studentAdapter = it
                    }
                    newAdapter.addChildClickViewIds(R.id.tv_work_score)
                    // A tap records the checked state under the student id, opens a four-option
                    // attendance picker for that row and refreshes the attendance count.
                    newAdapter.attendanceListener = (object : ClassRecordStudentListAdapter.OnStudentCheckedListener {
                        override fun onStudentChecked(studentId: String, isChecked: Boolean, position: Int) {
                            attendanceMap[studentId] = isChecked
                            val activity = this@AddClassCourseRecordActivity
                            val popup = WheelPickerPopup(activity, "选择出勤状态")
                            val attendanceStatusArray = arrayListOf(
                                "正常出勤",
                                "病假",
                                "事假",
                                "无故缺勤"
                            )
                            // 选项数据源
                            val attendanceItems: MutableList<String> = attendanceStatusArray
                            // Index 0, the first status, is preselected, and
                            // AttendanceSelectListener gets both the row position and the same
                            // list so it can match a pick to its row.
                            popup.setItems(attendanceItems, 0, "")
                            // 显示选项
                            popup.selectionListener = AttendanceSelectListener(activity, position, attendanceItems)
                            popup.showAtBottom(activity.findViewCachedRecord<RecyclerView>(R.id.rcv))
                            // The count is refreshed right after the popup opens, so it reflects
                            // the checked state rather than the status the user then picks.
                            updateCountText(this@AddClassCourseRecordActivity, false)
                        }
                    })
                    // Homework taps only update worksMap and the homework count; no popup is
                    // shown.
                    newAdapter.workListener = (object : ClassRecordStudentListAdapter.OnStudentCheckedListener {
                        override fun onStudentChecked(studentId: String, isChecked: Boolean, position: Int) {
                            worksMap[studentId] = isChecked
                            updateCountText(this@AddClassCourseRecordActivity, true)
                        }
                    })
                    // Taps on the registered child view R.id.tv_work_score in a row go to
                    // ActivityClickListener.
                    newAdapter.setOnItemChildClickListener(ActivityClickListener(this))
                    findViewCachedRecord<RecyclerView>(R.id.rcv)?.layoutManager =
                        LinearLayoutManager(MyApplication.getAppContext())
                    findViewCachedRecord<RecyclerView>(R.id.rcv)?.adapter = newAdapter
                    headerView?.let { newAdapter.addHeaderView(it) }
                    // The footer holds the submit button, which starts disabled and stays so until
                    // updateSubmitEnabled finds all three ready flags true.
                    ViewUtils.layoutId2View(R.layout.footer_string).run {
                        submitButton = findViewById<RTextView>(R.id.tv_add_new_course)
                        submitButton?.setOnClickListener(this@AddClassCourseRecordActivity)
                        submitButton?.isEnabled = false
                        newAdapter.addFooterView(this)
                    }
                } else {
                    // setList replaces the rows but keeps the existing listeners, header and
                    // footer.
                    currentAdapter.setList(classRecordStudentList)
                }
            }

            "0003" -> reLogin()
            else -> ToastUtils.showShort(data.getMessage())
        }
    }


    /**
     * Requests the student list for classId with the same token-plus-classId signed form that
     * submit uses.
     */
    override fun loadData() {
        val data = RequestParams(null).apply {
            MmkvStringReader.putMmkvString(
                "userLoginInfoFile",
                "userToken",
                "",
                "mmkvWithID(USER_LOGIN_FI\u2026codeString(KEY_TOKEN, \"\")",
                this,
                "token"
            )
            put("classId", classId)
        }
        presenter.checkViewAttached()
        // LoadStatus.LAYOUT shows a full-layout loading state, which onBack clears through
        // statusView on success.
        presenter.view?.showLoading("\u8bf7\u6c42\u4e2d...", LoadStatus.LAYOUT)
        presenter.addSubscription(
            presenter.repository
                .requestReport(data.buildSignedForm())
                .subscribe(
                    LoadResultConsumer(presenter),
                    ShareResultConsumer(presenter),
                    Functions.EMPTY_ACTION,
                    Functions.emptyConsumer()
                )
        )
    }

    /**
     * Left empty, so reset callbacks from the presenter are ignored.
     */
    override fun onReset(data: RequestParams) = Unit
}
