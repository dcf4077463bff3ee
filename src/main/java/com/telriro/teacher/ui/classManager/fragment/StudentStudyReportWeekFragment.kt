/*
 * Shows one student's study report for a seven-day window that the teacher can step a week back or
 * forward. The window is held in the inherited startCalendar and endCalendar. initView shifts it
 * once, and the two arrow buttons then move both ends together. Every path ends in loadReport,
 * which builds the request parameters and hands them to the presenter; the presenter is attached
 * at construction and detached in onDestroy.
 */
package com.telriro.teacher.ui.classManager.fragment

import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.view.customView.RTextView
import app.util2.getValueOrDefault
import network.RequestParams
import app.helpers.MmkvStringReader
import timeutil.DateFormatter
import java.util.Calendar

class StudentStudyReportWeekFragment : BaseStudyReportFragment(), View.OnClickListener {
    val viewCache13 = mutableMapOf<Int, View>()

    init {
        presenter.attachView(this)
    }

    override fun clearViewCache() {
        viewCache13.clear()
    }

    /**
     * A null view or a missing id returns null from the whole function before anything is stored,
     * so a failed lookup is tried again on the next call instead of being cached.
     */
    override fun findCachedView(id: Int): View? = viewCache13.getOrPut(id) { view?.findViewById(id) ?: return null }

    override fun getLayoutId(): Int = R.layout.fragment_student_study_report_week

    private var rangeApplied = false

    override fun initView() {
        super.initView()
        // Both ends move back from their current values: start by seven days, end by one. Two
        // calendars set to the same day D give D-7 through D-1.
        // The offsets are applied once, so a recreated view keeps the range.
        if (!rangeApplied) {
            startCalendar.add(Calendar.DATE, -7)
            endCalendar.add(Calendar.DATE, -1)
        }
        rangeApplied = true
        updateDateRangeText(findCachedView(R.id.tv_week) as TextView?)

        val rtvLastWeek = findCachedView(R.id.rtv_last_week) as RTextView?
        rtvLastWeek?.setOnClickListener(this)
        val rtvNextWeek = findCachedView(R.id.rtv_next_week) as RTextView?
        rtvNextWeek?.setOnClickListener(this)
    }

    override fun loadData() {
        // The initial layout load sends no beginTime or endTime; only refreshes and arrow taps
        // send the shifted range.
        loadReport(LoadStatus.LAYOUT, includeDates = false)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rtv_last_week -> {
                startCalendar.add(Calendar.DATE, -7)
                endCalendar.add(Calendar.DATE, -7)
                updateDateRangeText(findCachedView(R.id.tv_week) as TextView?)
                loadReport(LoadStatus.OPERATE, includeDates = true)
            }

            // The end moves first and is checked against the clock; if it would pass now, the move
            // is undone and the start is left alone. Example: from D-7..D-1 the end would become
            // D+6, which is in the future, so only the toast shows and nothing reloads.
            R.id.rtv_next_week -> {
                endCalendar.add(Calendar.DATE, 7)
                if (endCalendar.timeInMillis > System.currentTimeMillis()) {
                    ToastUtils.showShort("当前已是最后一周数据!")
                    endCalendar.add(Calendar.DATE, -7)
                } else {
                    startCalendar.add(Calendar.DATE, 7)
                    updateDateRangeText(findCachedView(R.id.tv_week) as TextView?)
                    loadReport(LoadStatus.OPERATE, includeDates = true)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy, so the map is emptied to stop stale
        // views being returned once the view is rebuilt.
        clearViewCache()
    }

    override fun refreshData() {
        loadReport(LoadStatus.OPERATE, includeDates = true)
    }

    fun loadReport(loadStatus: LoadStatus, includeDates: Boolean) {
        val params = RequestParams(null)
        MmkvStringReader.readInto(
            "userLoginInfoFile", "userToken", "",
            "mmkvWithID(USER_LOGIN_FI\u2026codeString(KEY_TOKEN, \"\")", params, "token"
        )
        params["studentId"] = studentId
        params["classId"] = classId
        if (includeDates) {
            params["beginTime"] = DateFormatter.format(startCalendar.time, "yyyy-MM-dd")
            params["endTime"] = DateFormatter.format(endCalendar.time, "yyyy-MM-dd")
        }

        // Type and module filters are optional; each adds its parameter only when selected,
        // sending that map's "id" entry or "" if absent.
        selectedType?.let {
            params["lexiconId"] = it.getValueOrDefault("id", "")
        }
        selectedModule?.let {
            params["model"] = it.getValueOrDefault("id", "")
        }

        presenter.getStudyReport(params, loadStatus)
    }
}
