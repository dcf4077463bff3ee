/*
 * Binds one class-session make-up record per map: the level name, the total class hours, the
 * session date with its time span, and a nested list of the students in that session. The nested
 * RecyclerView is set up only the first time a row view is bound, with a layout manager, spacing
 * decoration and a ClassAbsenceMakeUpRecordDetailAdapter. Later binds of a recycled row only hand
 * the new student list to that existing adapter through setNewInstance.
 */
package com.telriro.teacher.ui.classManager.adapter

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.view.LinearItemDecoration
import app.util2.getDimenPixelSize
import app.util2.getValueOrDefault
import java.util.Locale

class ClassAbsenceMakeUpRecordAdapter(data: MutableList<MutableMap<String, Any>>) : BaseQuickAdapter<MutableMap<String, Any>, BaseViewHolder>(R.layout.item_absence_make_up_record_1,data) {
    override fun convert(holder: BaseViewHolder, item: MutableMap<String, Any>) {
        holder.setText(R.id.item_absence_make_up_level_name, getValueOrDefault(item, "levelName", ""))
        val sb = StringBuilder()
        sb.append("共计：")
        // Hours are read as a String that defaults to "1", so a record without the key shows
        // "共计：1课时".
        val classHours:String = getValueOrDefault(item, "classHours", "1")
        sb.append(classHours).append("课时")
        holder.setText(R.id.item_class_course_record_class_time,sb.toString())//上课总课时

        val beginTime:String = getValueOrDefault(item, "beginTime", "00:00:00")
        val endTime:String = getValueOrDefault(item, "endTime", "00:00:00")
        val tvTime = holder.getViewOrNull<TextView>(R.id.item_class_course_record_time)
        // With beginTime "08:00:00" and endTime "09:30:00" the text reads "<date> 08:00:00至
        // 09:30:00". Missing times show as "00:00:00", and a missing recordDate is passed on as
        // 0L.
        tvTime?.text = String.format(Locale.CHINA, "%s %s至 %s",
            n1.formatDate(getValueOrDefault(item, "recordDate", 0L), "yyyy年MM月dd日"),beginTime,endTime)//上课日期，上课时间段

        val itemData = item["students"]
        // Only a list under "students" updates the nested view; any other value leaves it showing
        // what an earlier bind put there.
        if (itemData is MutableList<*>) {
            val rcv = holder.getViewOrNull<RecyclerView>(R.id.item_absence_make_up_rcv)
            var rcvAdapter = rcv?.adapter
            // A null adapter means this row view is being bound for the first time. Adding the
            // decoration only here keeps repeated binds from stacking spacing.
            if(rcvAdapter==null){
                rcv?.layoutManager = LinearLayoutManager(context)
                rcv?.addItemDecoration(
                    LinearItemDecoration(getDimenPixelSize(context,R.dimen.dp_top_02_2))
                )
                rcvAdapter = ClassAbsenceMakeUpRecordDetailAdapter(itemData as MutableList<MutableMap<String, Any>>)
                // The else branch casts the existing adapter, which relies on the adapter set here
                // being the only kind this RecyclerView holds.
                rcv?.adapter=rcvAdapter
            }else{
                (rcvAdapter as ClassAbsenceMakeUpRecordDetailAdapter).setNewInstance(itemData as MutableList<MutableMap<String, Any>>)
            }
        }
    }
}
