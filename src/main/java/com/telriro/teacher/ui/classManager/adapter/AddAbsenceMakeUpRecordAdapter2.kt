/*
 * Binds the make-up record list with two row layouts, chosen by each map's itemType. Type 0 rows
 * show a finished record as one summary line plus hours, attendance, homework and remark. Type 1
 * rows are an editable form in which each field shows a placeholder until it is filled, and the
 * record-score control is enabled only once the required fields are set. getViewTypeForPosition
 * and convert both read itemType with default 0, so they agree on which layout and which binding a
 * row gets.
 */
package com.telriro.teacher.ui.classManager.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.base.adapter.MyBaseDelegateMultiAdapter
import com.telriro.teacher.view.customView.RTextView
import app.util2.getValueOrDefault
import java.util.Locale
import utils.DateFormatter

class AddAbsenceMakeUpRecordAdapter2(data: MutableList<Map<String, Any?>>) : MyBaseDelegateMultiAdapter<Map<String, Any?>, BaseViewHolder>(data) {
    /**
     * itemType 0 maps to the record_2 layout and 1 maps to record_3.
     */
    override fun getLayoutPairs(): MutableList<Pair<Int, Int>> {
        return mutableListOf<Pair<Int, Int>>().apply {
            add(Pair(0, R.layout.item_add_absence_makeup_record_2))
            add(Pair(1, R.layout.item_add_absence_makeup_record_3))
        }
    }

    override fun getViewTypeForPosition(data: List<Map<String, Any?>>, pos: Int): Int {
        val item = data[pos] as Map<String, Any>
        return item.getValueOrDefault("itemType", 0)
    }

    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        item as Map<String, Any>
        // Values other than 0 and 1 bind nothing here.
        when (item.getValueOrDefault("itemType", 0)) {
            0 -> {
                // For levelName L1, startTimeStr 08:00 and endTimeStr 09:30 this reads L1, then
                // the formatted date, then 08:00~09:30; missing times show --:--~--:--.
                val name = String.format(
                    Locale.CHINESE, "%s %s %s~%s",
                    item.getValueOrDefault("levelName", ""),
                    item.getValueOrDefault("recordDate", 0L).let { DateFormatter.format(it, "yyyy-MM-dd") },
                    item.getValueOrDefault("startTimeStr", "--:--"),
                    item.getValueOrDefault("endTimeStr", "--:--")
                )
                holder.setText(2131297661, name)
                // A missing classHours shows 1课时 in summary rows.
                holder.setText(R.id.tv_time, String.format(Locale.CHINESE, "%s课时", item.getValueOrDefault("classHours", 1)))
                //attendanceIden -1未选 0具勤 1病假 2事假 3无故缺勤
                val attendanceIden = item.getValueOrDefault("attendanceIden", 0)
                // Attendance defaults to 0 here, so a missing value, like 0 itself, shows 缺勤（）
                // with an empty reason.
                val absence = String.format(
                    Locale.CHINESE, "缺勤（%s）",
                    if (attendanceIden == 1) "病假" else if (attendanceIden == 2) "事假" else if (attendanceIden == 3) "无故缺勤" else ""
                )
                holder.setText(2131297612, absence)
                //workIden -1无 0已完成 1未完成
                val workIden = item.getValueOrDefault("workIden", -1)
                // 0 reads 已完成 and 1 reads 未完成; anything else, including the default -1, reads 无.
                val work = String.format(Locale.CHINESE, "作业（%s）", if (workIden == 0) "已完成" else if (workIden == 1) "未完成" else "无")
                holder.setText(2131297804, work)
                // Summary rows always show the date and remark row.
                holder.setGone(R.id.tv_item_class_score_date,false)
                val remark = item.getValueOrDefault("remark", "")
                holder.setText(R.id.tv_item_class_score_desc, if (remark.isEmpty()) "未备注" else remark)
            }
            1 -> {
                //attendanceIden -1未选 0具勤 1病假 2事假 3无故缺勤
                val attendanceIden = item.getValueOrDefault("attendanceIden", -1)
                //缺勤
                if (attendanceIden in -1..0) {
                    // This uses the same attendance mapping as AddAbsenceMakeUpRecordAdapter: -1
                    // and 0 are neutral with the remark row hidden, and 1 to 3 are selected with
                    // the remark shown.
                    val absence = if (attendanceIden == -1) "请选择" else if (attendanceIden == 0) "已出勤" else ""
                    holder.setText(R.id.rtv_absence, absence)
                    holder.getViewOrNull<RTextView>(R.id.rtv_absence)?.isSelected = false
                    holder.setGone(R.id.tv_item_class_score_date,true)
                } else {
                    val absence = if (attendanceIden == 1) "病假" else if (attendanceIden == 2) "事假" else if (attendanceIden == 3) "无故缺勤" else ""
                    holder.setText(R.id.rtv_absence, absence)
                    holder.getViewOrNull<RTextView>(R.id.rtv_absence)?.isSelected = true
                    holder.setGone(R.id.tv_item_class_score_date,false)
                    val remark = item.getValueOrDefault("remark", "")
                    holder.setText(R.id.tv_item_class_score_desc, if (remark.isEmpty()) "未备注" else remark)
                }
                //workIden -1无 0已完成 1未完成
                val workIden = item.getValueOrDefault("workIden", -1)
                // -1 is the only unselected homework state; 0 and 1 are both highlighted.
                if (workIden == -1) {
                    holder.setText(R.id.rtv_work, "无")
                    holder.getViewOrNull<RTextView>(R.id.rtv_work)?.isSelected = false
                } else if (workIden == 0) {
                    holder.setText(R.id.rtv_work, "已完成")
                    holder.getViewOrNull<RTextView>(R.id.rtv_work)?.isSelected = true
                } else if (workIden == 1) {
                    holder.setText(R.id.rtv_work, "未完成")
                    holder.getViewOrNull<RTextView>(R.id.rtv_work)?.isSelected = true
                }
                //异常类型
                val levelIden = item.getValueOrDefault("levelIden", -1)
                val levelView = holder.getViewOrNull<RTextView>(R.id.tv_score)
                // levelIden -1 means no level has been chosen yet, shown as 请选择 and unselected;
                // any other value shows levelName, selected.
                levelView?.let {
                    it.text = if (levelIden == -1) "请选择" else item.getValueOrDefault("levelName", "")
                    it.isSelected = levelIden != -1
                }
                //补课日期
                val recordDate = item.getValueOrDefault("recordDate", 0L)
                // recordDate 0 is the unset marker and shows a placeholder instead of a formatted
                // date.
                if (recordDate == 0L) {
                    holder.setText(R.id.rtv_fillClassDate, "--年--月--日")
                } else {
                    holder.setText(R.id.rtv_fillClassDate, recordDate.let {
                        DateFormatter.format(
                            it,
                            "yyyy年MM月dd日"
                        )
                    })
                }
                //开始时间
                val startTimeStr = item.getValueOrDefault("startTimeStr", "--:--")
                holder.setText(R.id.rtv_startTime, startTimeStr)
                //结束时间
                val endTimeStr = item.getValueOrDefault("endTimeStr", "--:--")
                holder.setText(R.id.rtv_endTime, endTimeStr)
                //课时
                val classHours = item.getValueOrDefault("classHours", "--")
                holder.setText(R.id.tv_time, String.format(Locale.CHINESE, "%s课时", classHours))
                //信息填写完整时才可点击
                val isItemClickable = attendanceIden != -1 && levelIden != -1
                        && recordDate != 0L && item.getValueOrDefault("startTimeStr", "").isNotEmpty()
                        && item.getValueOrDefault("classHours", "").isNotEmpty()
                // endTimeStr and workIden are not required, and attendance 0 counts as chosen. The
                // check defaults the strings to empty, unlike the display defaults above. A row
                // with no startTimeStr therefore shows --:-- but still counts as incomplete, which
                // leaves rtv_recordLevelScore disabled.
                holder.setEnabled(R.id.rtv_recordLevelScore, isItemClickable)
            }
        }
    }
}
