/*
 * Binds one attendance record row per map: subject, lesson count, a date and time range, and an
 * attendance state. That state also decides whether the remark group shows. Normal attendance
 * leaves the state view unselected and hides the remark, while any other code selects it and shows
 * the remark.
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

class StudentAttendancesRecordAdapter(data: MutableList<Map<String, Any>>) :
    BaseQuickAdapter<Map<String, Any>, BaseViewHolder>(R.layout.item_student_attendances_record, data) {

    override fun convert(holder: BaseViewHolder, item: Map<String, Any>) {
        // 科目类型
        holder.setText(R.id.tvDesc, item.getValueOrDefault("levelName", ""))
        holder.setText(R.id.tvClassHours, "共计：${item.getValueOrDefault("classHours", "1")}节课")

        // 记录时间
        val beginTime = item.getValueOrDefault("beginTime", "00:00")
        val endTime = item.getValueOrDefault("endTime", "00:00")
        holder.getViewOrNull<TextView>(R.id.tvRecordTime)?.text = String.format(Locale.CHINA, "%s %s至 %s", DateFormatter.format(item.getValueOrDefault("recordDate", 0L), "yyyy年MM月dd日"), beginTime, endTime)

        // 出勤类型
        val tvRecordState = holder.getViewOrNull<RTextView>(R.id.tvRecordState)
        // attendanceIden is read here as an Int, with 0 as both the default and the
        // normal-attendance code.
        val recordState = item.getValueOrDefault<Int>("attendanceIden", 0)
        if (recordState == 0){
            tvRecordState?.isSelected = false
            tvRecordState?.text = "正常出勤"
            holder.setGone(R.id.group_remark, true)
        } else {
            tvRecordState?.isSelected = true
            // Codes 1, 2 and 3 map to sick leave, personal leave and unexcused absence. Any other
            // nonzero code, such as 4 or -1, falls back to the generic absence text.
            tvRecordState?.text = when(recordState){
                1 -> "病假"
                2 -> "事假"
                3 -> "无故缺勤"
                else -> "缺勤"
            }

            // 备注
            holder.setGone(R.id.group_remark, false)
            // The remark is read only in the absence branch, and an empty remark shows a
            // placeholder instead of a blank line.
            val remark = item.getValueOrDefault("remark", "")
            holder.setText(
                R.id.tvRemark,
                if (!remark.isEmpty()) remark else "无备注",
            )
        }
    }
}
