/*
 * Shows a student's study report for about the last month and fetches it as soon as data is
 * loaded. initView moves the base calendars back once and shows the range. loadReport sends that
 * range, with the student, the class and the selected lexicon and module, to the presenter. The
 * presenter is attached on construction and detached in onDestroy.
 */
package com.telriro.teacher.ui.classManager.fragment

import android.os.Bundle
import com.telriro.teacher.R
import com.telriro.teacher.base.bean.LoadStatus
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.class_fragment_student_study_report_common.*
import n1.DateFormatter
import t8.RequestParams
import app.util2.getValueOrDefault
import java.util.Calendar

class StudentStudyReportMothFragment : BaseStudyReportFragment() {
    var reportType = 1

    init {
        getPresenter().attachView(this)
    }

    override fun loadData() {
        // Fetches at once with LoadStatus.LAYOUT, using the range set in initView.
        loadReport(LoadStatus.LAYOUT)
    }

    private var rangeApplied = false

    override fun initView() {
        super.initView()
        // Days are taken off before the month, and the order matters at month ends. The 31st of
        // March becomes the 30th, then the 28th or 29th of February. Month first would give one
        // day earlier.
        // The offsets are applied once, so a recreated view keeps the range.
        if (!rangeApplied) {
            startCalendar.add(Calendar.DATE, -1)
            startCalendar.add(Calendar.MONTH, -1)
            endCalendar.add(Calendar.DATE, -1)
        }
        rangeApplied = true
        updateDateRangeText(rtv_time)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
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
     * The token comes from the userLoginInfoFile MMKV store and is empty when absent; lexiconId
     * and model are sent only when a type or module is selected.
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
        // Refreshes with LoadStatus.OPERATE and the same range and selections.
        loadReport(LoadStatus.OPERATE)
    }

    companion object
}
