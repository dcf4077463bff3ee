/*
 * Binds one make-up record row per map: subject, class-hour total, a date plus time range,
 * attendance, homework state and remark. Each section reads its own keys and sets its content or
 * visibility on every bind, so a recycled row does not keep the previous item's shown or hidden
 * state.
 */
package com.telriro.teacher.ui.classManager.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.view.customView.RTextView
import time.DateFormatter
import app.util2.getValueOrDefault
import java.util.Locale

class StudentAbsenceMakeUpRecordDetailAdapter(data: MutableList<Map<String, Any>>) :
    BaseQuickAdapter<Map<String, Any>, BaseViewHolder>(
        R.layout.item_student_absence_make_up_record_detail,
        data
    ) {

    override fun convert(holder: BaseViewHolder, item: Map<String, Any>) {
        // 科目类型
        holder.setText(R.id.tvLevelName, item.getValueOrDefault("levelName", ""))
        holder.setText(R.id.tvMakeUpHours, "共计：${item.getValueOrDefault("classHours", "1")}课时")

        // 记录时间
        val beginTime = item.getValueOrDefault("beginTime", "00:00:00")
        val endTime = item.getValueOrDefault("endTime", "00:00:00")
        // recordDate is read as a Long with default 0L and formatted as a year-month-day date. It
        // is then followed by beginTime and endTime, which default to "00:00:00".
        holder.getViewOrNull<TextView>(R.id.tvRecordTimeRange)?.text = String.format(Locale.CHINA, "%s %s至 %s", DateFormatter.format(item.getValueOrDefault("recordDate", 0L), "yyyy年MM月dd日"), beginTime, endTime)

        // 出勤情况
        val attendance = item.getValueOrDefault("attendanceIden", "")
        // An empty attendanceIden hides both the label and the value together, so the label never
        // appears without a value.
        holder.setGone(R.id.tvAttendanceLabel, attendance.isEmpty())
        holder.setGone(R.id.tvAttendance, attendance.isEmpty())
        holder.setText(R.id.tvAttendance, attendance)

        // 作业状态
        val workState = item.getValueOrDefault("workIden", "")
        val tvWorkState = holder.getView<RTextView>(R.id.tvWorkState)
        // Only the strings "0" and "1" map to a homework status. Any other string, including the
        // default empty one, shows the none text.
        if (workState == "0") {
            tvWorkState.text = "已完成"
        } else if (workState == "1") {
            tvWorkState.text = "未完成"
        } else {
            tvWorkState.text = "无"
        }
        // The state view is selected only for the two known codes, so an unknown code also resets
        // the selection on a recycled row.
        tvWorkState.isSelected = workState == "0" || workState == "1"

        // 备注
        val remark = item.getValueOrDefault("remark", "")
        // The whole remark group is hidden when remark is empty.
        holder.setGone(R.id.group_remark, remark.isEmpty())
        holder.setText(
            R.id.tvRemark,
            if (!remark.isEmpty()) remark else "无备注",
        )
    }
}
