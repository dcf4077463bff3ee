/*
 * Binds one row per student in an absence and make-up record list, where each row is a
 * string-keyed map. A row shows the name with an optional student number, a sex icon, an
 * attendance label and a homework label. The attendance state also decides whether the date and
 * remark row is visible.
 */
package com.telriro.teacher.ui.classManager.adapter

import android.graphics.drawable.BitmapDrawable
import app.classmanager.callback.DrawableLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.view.customView.RTextView
import app.util2.getValueOrDefault
import java.util.Locale

/**
 * The cast reuses the caller's list object rather than copying it, so later changes to that list
 * are what the adapter shows.
 */
class AddAbsenceMakeUpRecordAdapter(data: MutableList<MutableMap<String, Any>>) : BaseQuickAdapter<Map<String, Any>, BaseViewHolder>(
    R.layout.item_add_absence_makeup_record_1, data as MutableList<Map<String, Any>>){
    override fun convert(holder: BaseViewHolder, item: Map<String, Any>) {
        val name = item.getValueOrDefault("studentName","学员名字")
        val studentNo =item.getValueOrDefault("studentNo","")
        // A non-empty student number is wrapped in full-width parentheses: name A with number 07
        // shows A（07）, and with no number it shows just A.
        holder.setText(
            R.id.rtv_student,"%s%s".format(Locale.CHINA,
                name,if (studentNo.isNullOrEmpty()) "" else """（$studentNo）"""))
        // Only studentSex 1 picks the male icon; any other value, including a missing key, gets
        // the female one. An empty BitmapDrawable is used when loading returns null.
        if (item.getValueOrDefault("studentSex",0) ==1){
            holder.getViewOrNull<RTextView>(R.id.rtv_student)?.let {
                val drawable = DrawableLoader.load(R.mipmap.student_male, null)?:BitmapDrawable()
                it.drawableStart = drawable
                it.drawableEnd= drawable
                it.updateDrawables()
            }
        }else{
            holder.getViewOrNull<RTextView>(R.id.rtv_student)?.let {
                val drawable = DrawableLoader.load(R.mipmap.student_female, null)?:BitmapDrawable()
                it.drawableStart = drawable
                it.drawableEnd= drawable
                it.updateDrawables()
            }
        }
        //attendanceIden -1未选 0具勤 1病假 2事假 3无故缺勤
        val attendanceIden = item.getValueOrDefault<Int>("attendanceIden",-1)
        val workIden = item.getValueOrDefault<Int>("workIden",-1)
        //缺勤
        if (attendanceIden in -1..0){
            //-1 请选择 0 已出勤
            val absence = if (attendanceIden==-1)"请选择" else if (attendanceIden ==0) "已出勤" else ""
            // Attendance -1 and 0 show a neutral label and hide the date and remark row. Values 1
            // to 3 select the label and show the remark, falling back to 未备注. Any other value
            // shows empty, selected text.
            holder.setText(R.id.rtv_absence,absence)
            holder.getViewOrNull<RTextView>(R.id.rtv_absence)?.isSelected = false
            holder.setGone(R.id.tv_item_class_score_date,true)
        }else{
            val absence = if (attendanceIden ==1) "病假" else if (attendanceIden ==2) "事假"
            else if (attendanceIden ==3)"无故缺勤" else ""
            holder.setText(R.id.rtv_absence,absence)
            holder.getViewOrNull<RTextView>(R.id.rtv_absence)?.isSelected = true
            holder.setGone(R.id.tv_item_class_score_date,false)
            val remark = item.getValueOrDefault("remark","")
            holder.setText(R.id.tv_item_class_score_desc,if (remark.isEmpty()) "未备注" else remark)
        }
        //workIden -1、0 显示无 1 未完成
        if (workIden in -1..0){
            // Homework -1 and 0 both read 无 and stay unselected; 1 reads 未完成 and is selected.
            val work = if (workIden==-1||workIden ==0)"无"  else ""
            holder.setText(R.id.rtv_work,work)
            holder.getViewOrNull<RTextView>(R.id.rtv_work)?.isSelected = false
        }else{
            val work =  if (workIden ==1) "未完成"  else ""
            holder.setText(R.id.rtv_work,work)
            holder.getViewOrNull<RTextView>(R.id.rtv_work)?.isSelected = true
        }
    }
}
