/*
 * Shows a class's semester summary, made of record counts plus a list of statistics, filtered
 * either by a grade level or by a custom date range. initData restores the class id, a disk-cached
 * level list and the last level selection. loadData then requests the summary, and onDrop renders
 * its fields (recordCount, classHours, workCount, examCount and the map list). The filter button
 * fetches the level list on demand, and onFinish caches that list for a day and opens the wheel
 * popup, where choosing a level calls loadSummary again. Every request registers its subscription
 * on a presenter that is attached at construction and detached in onDestroy.
 */
package com.telriro.teacher.ui.classManager.activity

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import app.export.ClickGuard
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.ui.classManager.adapter.ClassSemesterSummaryAdapter
import com.tencent.mmkv.MMKV
import consumer.LevelListErrorConsumer
import consumer.LevelListResultConsumer
import consumer.SemesterSummaryErrorConsumer
import consumer.SemesterSummaryResultConsumer
import app.base.listener.SearchCallback
import app.util2.buildSignedForm
import app.util2.getDimenPixelSize
import app.util2.getMapList
import app.util2.getValueOrDefault
import app.util2.reLogin
import app.util2.setViewSize
import app.util2.setVisible
import app.classmanager.callback.SummaryDateRangeListener
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.class_activity_semester_summary.*
import app.callback.OnIndexClickListener
import app.callback.OnStringIntListener
import model.JsonUtils
import model.RequestParams
import request.getString
import app.loader.HistoryPresenter
import app.rx.ApiServiceHolder
import app.dialog.DateRangePickerDialog
import app.filter.WheelPickerPopup
import app.dialog4.ColorResolver
import app.helpers.SchedulerUtil
import com.blankj.utilcode.util.CacheDiskStaticUtils
import util.DateFormatter

class ClassSemesterSummaryActivity : BaseWhiteStatusActivity(), View.OnClickListener, SearchCallback {
    /**
     * Set in initData from the "classId" extra. It keys the level cache, the saved selection and
     * every request.
     */
    private lateinit var classId: String
    /**
     * Created on the first successful summary response and only refilled with setList afterwards,
     * so the layout manager is attached once.
     */
    private var adapter: ClassSemesterSummaryAdapter? = null

    /**
     * Null or empty until filled from the disk cache or a level response. onClick uses that
     * emptiness to choose between fetching the list and showing the popup.
     */
    private var levelList: ArrayList<Map<String, Any?>>? = null
    private var filterPopup: WheelPickerPopup? = null
    private var timePopup: DateRangePickerDialog? = null
    private val presenter: HistoryPresenter by lazy { HistoryPresenter() }


    /**
     * Stays -1 until restored from MMKV or picked in the popup. It is sent as levelIden only when
     * no custom begin time is given.
     */
    private var levelIden = -1
    var levelName = ""

    /**
     * Runs during construction, so the lazy presenter is created and bound before any lifecycle
     * callback can issue a request.
     */
    init {
        presenter.attachView(this)
    }


    /**
     * Handles the summary response. "0000" renders the data, "0003" sends the user to login, and
     * any other code toasts the server message; both failure branches switch the status view to
     * its error state.
     */
    override fun onDrop(requestParams: RequestParams) {
        when (requestParams.code) {
            "0000" -> {
                // 显示班级的当前年级名
                tv_level_name.text = levelName

                // 〔0〕显示各种记录
                val recordCount = requestParams.getString("recordCount", "0")
                val classHours = requestParams.getString("classHours", "0")
                val workCount = requestParams.getString("workCount", "0")
                val examCount = requestParams.getString("examCount", "0")
                val highlightColor = ColorResolver.getColor(R.color.app_color_ffbc20)
                // Each count is added with appendLine, so every highlighted number ends its line
                // and the next label starts a new one. setForegroundColor colours only the segment
                // just appended.
                SpanUtils.with(tv_record_detail)
                    .append("全班上课记录")
                    .appendLine(recordCount)
                    .setForegroundColor(highlightColor)
                    .append("次，共")
                    .appendLine(classHours)
                    .setForegroundColor(highlightColor)
                    .append("课时，作业记录")
                    .appendLine(workCount)
                    .setForegroundColor(highlightColor)
                    .append("次，考试记录")
                    .appendLine(examCount)
                    .setForegroundColor(highlightColor)
                    .append("次")
                    .create()

                // 〔1〕显示统计结果
                val list = requestParams.getMapList()

                statusView?.showContent()

                if (adapter == null) {
                    adapter = ClassSemesterSummaryAdapter(list as MutableList<Map<String, Any?>>)
                    rcv.layoutManager = LinearLayoutManager(this)
                    rcv.adapter = adapter
                } else {
                    adapter?.setList(list)
                }
            }
            "0003" -> {
                reLogin()

                statusView?.showError()
            }
            else -> {
                ToastUtils.showShort(requestParams.message)

                statusView?.showError()
            }
        }
    }

    /**
     * Handles the level-list response that onClick requests. An empty list is reported and not
     * cached, so the next tap on the filter requests it again.
     */
    override fun onFinish(requestParams: RequestParams) {
        when (requestParams.code) {
            "0000" -> {
                // 筛选项数据
                val list = requestParams.getMapList()
                if (list.isEmpty()) {
                    ToastUtils.showShort("没找到可选择的筛选项！")
                } else {
                    // 缓存一天
                    CacheDiskStaticUtils.put("key_cache_levels_$classId", JsonUtils.toJson(list), 24 * 60 * 60)

                    levelList = list as ArrayList<Map<String, Any?>>
                    showFilterPopup()
                }
            }
            "0003" -> {
                reLogin()
            }
            else -> {
                ToastUtils.showShort(requestParams.message)
            }
        }
    }


    override fun initData() {
        // 取班级id
        classId = intent?.getStringExtra("classId") ?: ""
        // 异常退出
        if (classId.isEmpty()) {
            ToastUtils.showShort("进入异常!")
            finish()
        }

        // 读入 年级列表 缓存
        val key = "key_cache_levels_$classId"
        // Reuses the level list cached by onFinish, so while the entry lasts the filter can open
        // without a request.
        val levelListJsonStr = CacheDiskStaticUtils.getString(key, "")
        if (levelListJsonStr.isNotEmpty()) {
            levelList = JsonUtils.parseList(levelListJsonStr) as ArrayList<Map<String, Any?>>
        }

        // 读入上次筛选的 年级iden
        levelIden = (MMKV.defaultMMKV().decodeString("class_levelIden_$classId", "-1") ?: "").toInt()
        // 读入上次筛选的 年级名
        levelName = MMKV.defaultMMKV().decodeString("class_levelName_$classId", "") ?: ""
    }

    /**
     * Puts a filter icon into the title bar's right button, sized to the action-bar blank
     * dimension on both sides. It also shows the restored level name before any data arrives.
     */
    override fun initView() {
        // 放置图片
        val imageView = ImageView(this).also {
            it.setImageResource(R.mipmap.common_ico_filter)
        }
        rl_btn.setPadding(0, 0, 0, 0)
        rl_btn.addView(imageView)
        val sizePx = getDimenPixelSize(R.dimen.common_actionbar_blank_size)
        imageView.setViewSize(sizePx, sizePx)
        rl_btn.setOnClickListener(this@ClassSemesterSummaryActivity)

        // 显示班级的当前年级名
        tv_level_name.text = levelName
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_btn -> {
                // 防止快速重复点击
                val currentTime = System.currentTimeMillis()
                // ClickGuard.lastClickTime is shared and updated on every tap, even a rejected
                // one, so a tap counts only if it comes at least 800 ms after the previous tap.
                // With taps at 0, 500 and 1000 ms only the first is accepted, because each gap is
                // 500 ms.
                val isValidClick = currentTime - ClickGuard.lastClickTime >= 800L
                ClickGuard.lastClickTime = currentTime
                if (isValidClick) {
                    // Without a level list the tap only fetches it, and onFinish opens the popup
                    // once the list arrives.
                    if (levelList.isNullOrEmpty()) {
                        // 请求
                        val requestParams = RequestParams(null).apply {
                            put("classId", classId)
                            put("token", MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", ""))
                        }
                        presenter.checkViewAttached()
                        presenter.view?.showLoading("请求中...")
                        val disposable = ApiServiceHolder.service.getClassLevels(requestParams.buildSignedForm())
                            .compose(SchedulerUtil.ioToMain())
                            .subscribe(LevelListResultConsumer(presenter), LevelListErrorConsumer(presenter))
                        presenter.addSubscription(disposable)
                    } else {
                        showFilterPopup()
                    }
                }
            }
        }
    }

    /**
     * Opens the level filter and builds it on first use. Its item names are taken from levelList
     * at that moment and are not set again later.
     */
    fun showFilterPopup() {
        if (levelList.isNullOrEmpty()) {
            ToastUtils.showShort("没有筛选项!")
            return
        }


        if (filterPopup == null) {
            filterPopup = WheelPickerPopup(this, "筛选学期汇总").also {
                it.setItems(levelList!!.map { levelMap -> levelMap.getValueOrDefault("name", "") }, 0, "")
                // The chosen index is looked up in levelList at selection time. The new level is
                // stored in the fields, and loadSummary(null, null) sends it as levelIden.
                it.onSelectionListener = OnStringIntListener { _, index ->
                    levelList?.let { _levelList ->
                        _levelList[index]?.let { levelMap ->
                            levelIden = levelMap.getValueOrDefault("iden", -1)
                            levelName = levelMap.getValueOrDefault("name", "")

                            // 查询
                            loadSummary(null, null)
                        }
                    }
                }
                // The popup's extra "自定义时间段" action opens a date-range dialog that is created once
                // and then reused. Its initial range runs from one month before the moment of
                // creation up to that moment.
                it.setActionAndMessage(OnIndexClickListener {
                    // 选择时间段，需要再次显示弹框页面时，复用
                    if (timePopup == null) {
                        val initBeginTime = Calendar.getInstance(Locale.CHINESE).apply {
                            time = Date()
                            add(Calendar.MONTH, -1)
                        }.time
                        val initEndTime = Date()
                        timePopup = DateRangePickerDialog(
                            this,
                            initBeginTime,
                            initEndTime,
                            SummaryDateRangeListener(this),
                            -9
                        )
                    }
                    timePopup?.show(rl_btn)
                }, "自定义时间段")
            }
        }


        // Anchored to the list, while the date dialog is anchored to the title-bar button.
        filterPopup?.show(rcv)
    }


    // 页面销毁时解绑 presenter
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }


    override fun getLayoutId(): Int {
        return R.layout.class_activity_semester_summary
    }

    override fun loadData() {
        loadSummary(null, null)
    }

    /**
     * Builds and sends the summary request. When both arguments are null, the request filters by
     * the selected level.
     */
    fun loadSummary(beginTime: String?, endTime: String?) {
        // 显示时间段提示
        if (beginTime.isNullOrEmpty()) {
            tv_time_period.setVisible(false)
        } else {
            val beginDay = DateFormatter.format(DateFormatter.parse(beginTime, "yyyy-MM-dd"), "yyyy年MM月dd日")
            val endDay = DateFormatter.format(DateFormatter.parse(endTime, "yyyy-MM-dd"), "yyyy年MM月dd日")
            tv_time_period.text = "从${beginDay}开始至${endDay}数据如下"
            tv_time_period.setVisible(true)
        }

        // 请求
        val requestParams = RequestParams(null).apply {
            put("classId", classId)
            put("token", MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", ""))
            // A begin time replaces levelIden entirely, so a custom range is queried without the
            // level filter. endTime is added whenever it is given.
            if (beginTime.isNullOrEmpty()) {
                put("levelIden", levelIden)
            } else {
                put("beginTime", beginTime)
            }
            if (!endTime.isNullOrEmpty()) {
                put("endTime", endTime)
            }
        }
        presenter.checkViewAttached()
        presenter.view?.showLoading("加载中...", LoadStatus.LAYOUT)
        val disposable = ApiServiceHolder.service.getClassSemesterSummary(requestParams.buildSignedForm())
            .compose(SchedulerUtil.ioToMain())
            .subscribe(SemesterSummaryResultConsumer(presenter), SemesterSummaryErrorConsumer(presenter))
        // Kept by the presenter alongside the level request's subscription.
        presenter.addSubscription(disposable)
    }
}
