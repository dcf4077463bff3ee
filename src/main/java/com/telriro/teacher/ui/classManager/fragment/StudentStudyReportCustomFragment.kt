/*
 * Shows a student's study report for a range of days the user picks. initView shifts the base
 * calendars and shows the range, and loadData opens the date picker instead of fetching. Each
 * picked range updates startCalendar, endCalendar and the label, then requests the report. The
 * presenter is attached when the fragment is constructed and detached in onDestroy.
 */
package com.telriro.teacher.ui.classManager.fragment

import android.os.Bundle
import com.telriro.teacher.R
import com.telriro.teacher.base.bean.LoadStatus
import com.tencent.mmkv.MMKV
import app.dialog.DateRangePickerDialog
import app.helpers.ClickDispatcher
import app.filter.showAtLocation
import kotlinx.android.synthetic.main.class_fragment_student_study_report_common.*
import n1.DateFormatter
import t8.RequestParams
import app.util2.getValueOrDefault
import java.util.Calendar
import java.util.Date

/**
 * 学生的学习报告 —— 自定义时间区间
 */
class StudentStudyReportCustomFragment : BaseStudyReportFragment() {

    var reportType = 1

    init {
        getPresenter().attachView(this)
    }

    override fun loadData() {
        // No report is requested until the user picks a range in the dialog.
        showDatePicker()
    }


    private var rangeApplied = false

    override fun initView() {
        super.initView()
        // These offsets apply to whatever base initView set. If both start on the 10th, the range
        // becomes the 8th to the 9th.
        // The offsets are applied once, so a recreated view keeps the range.
        if (!rangeApplied) {
            startCalendar.add(Calendar.DATE, -2)
            endCalendar.add(Calendar.DATE,-1)
        }
        rangeApplied = true
        updateDateRangeText(rtv_time)
        rtv_time?.setOnClickListener(ClickDispatcher(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // reportType keeps its default of 1 when the "type" argument is absent.
        arguments?.let { arg ->
            arg.getInt("type", reportType).also {
                reportType = it
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        getPresenter().detachView()
    }

    override fun getLayoutId(): Int = R.layout.class_fragment_student_study_report_common


    /**
     * Builds the request from the saved login token, the student and class ids, and the range
     * formatted as yyyy-MM-dd. The lexicon and module ids are added only when one is selected.
     * Both callers here leave isShowTime true.
     */
    private fun loadReport(status: LoadStatus, isShowTime: Boolean = true) {
        getPresenter().fetch(
            RequestParams().apply {
                put(
                    "token",
                    MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "")
                )
                put("studentId", studentId)
                put("classId", classId)
                if (isShowTime) {
                    put("beginTime", DateFormatter.format(startCalendar.time, "yyyy-MM-dd"))
                    put("endTime", DateFormatter.format(endCalendar.time, "yyyy-MM-dd"))
                }
                selectedType?.let {
                    put("lexiconId", it.getValueOrDefault("id", ""))
                }
                selectedModule?.let {
                    put("model", it.getValueOrDefault("id", ""))
                }
            },
            status
        )
    }

    override fun refreshData() {
        // Reloads with the current range and selections.
        loadReport(LoadStatus.OPERATE)
    }

    private var datePicker: DateRangePickerDialog? = null

    fun showDatePicker() {
        // 懒加载 —— 仅首次初始化
        if (datePicker == null) {
            // Built once, so its initial dates are the range at first opening; later opens reuse
            // this dialog and its listener.
            datePicker = DateRangePickerDialog(
                context = requireContext(),
                initialStartDate = startCalendar.time,
                initialEndDate = endCalendar.time,
                listener = object : DateRangePickerDialog.OnRangeSelectedListener {
                    override fun onRangeSelected(startDate: Date, endDate: Date) {
                        startCalendar.time = startDate
                        endCalendar.time = endDate
                        updateDateRangeText(rtv_time)
                        //加载数据
                        loadReport(
                            if (statusView?.viewStatus == 0) LoadStatus.OPERATE else LoadStatus.LAYOUT
                        )
                    }
                },
                maxSelectableDays = -9,
                earliestYear = 5
            )
        }

        datePicker?.let {
            if (it.isShowing) it.dismiss() // 立即关闭当前实例
        }
        datePicker?.showAtLocation(rtv_time)
    }

    companion object
}
