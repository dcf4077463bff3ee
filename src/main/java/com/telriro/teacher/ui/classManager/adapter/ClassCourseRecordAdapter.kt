/*
 * Binds a class's course records on top of BaseSelectedRcvAdapter, one per map. Each row shows the
 * level name, the class hours, the date and time span formatted through DateFormatter, and the
 * number of students not present.
 */
package com.telriro.teacher.ui.classManager.adapter

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.base.adapter.BaseSelectedRcvAdapter
import app.util2.getValueOrDefault
import util.DateFormatter
import java.util.Locale

class ClassCourseRecordAdapter(data: MutableList<MutableMap<String, Any?>>) : BaseSelectedRcvAdapter(R.layout.item_class_course_record,data) {
    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        // The base class binds its part first, and these fields are set afterwards.
        super.convert(holder, item)
        holder.setText(R.id.item_class_course_record_level_name,getValueOrDefault(item, "levelName", ""))
        // The hours default to "1", so a record without the key shows "1课时".
        val classHours:String = getValueOrDefault(item, "classHours", "1")
        holder.setText(R.id.item_class_course_record_class_time,"${classHours}课时")
        val beginTime:String = getValueOrDefault(item, "beginTime", "00:00:00")
        val endTime:String = getValueOrDefault(item, "endTime", "00:00:00")
        val tvTime = holder.getViewOrNull<TextView>(R.id.item_class_course_record_time)
        tvTime?.text = String.format(Locale.CHINA, "%s %s至 %s",
            DateFormatter.format(getValueOrDefault(item, "recordDate", 0L), "yyyy年MM月dd日"),beginTime,endTime)//上课日期，上课时间段
        val studentCount:Int = getValueOrDefault(item, "studentCount", 0)
        val actualStudentConte:Int = getValueOrDefault(item, "actualStudentConte", 0)
        // With a studentCount of 20 and an actualStudentConte of 17, the row shows "3人". Both
        // default to 0, and the difference is not clamped, so a larger actual count shows a
        // negative number.
        holder.setText(R.id.item_class_course_record_leave_count,"${studentCount-actualStudentConte}人")
    }
}
