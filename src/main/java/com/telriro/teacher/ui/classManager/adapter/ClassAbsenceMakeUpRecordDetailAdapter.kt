/*
 * Binds one student row in the nested list of a make-up record: the name with the number appended,
 * a gender icon, attendance and homework marks, and a remark. The attendance and homework rows
 * each hide both their label and their value when the mark string is empty. For the remark, only
 * the label is hidden and the value falls back to "无备注".
 */
package com.telriro.teacher.ui.classManager.adapter

import android.graphics.drawable.BitmapDrawable
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.view.customView.RTextView
import app.classmanager.callback.DrawableLoader
import app.util2.getValueOrDefault
import java.util.Locale

class ClassAbsenceMakeUpRecordDetailAdapter(data: MutableList<MutableMap<String, Any>>) : BaseQuickAdapter<MutableMap<String, Any>, BaseViewHolder>(R.layout.item_absence_make_up_records_detail,data) {
    override fun convert(holder: BaseViewHolder, item: MutableMap<String, Any>) {
        // A missing name shows the placeholder "学员名字", and the number is appended in full-width
        // parentheses only when it is non-empty.
        val studentName:String = getValueOrDefault(item, "studentName", "学员名字")
        val studentNo:String = getValueOrDefault(item, "studentNo", "")
        holder.setText(R.id.student_tv_name,String.format(Locale.CHINA,"%s%s",studentName,if (studentNo.isEmpty()) "" else "（$studentNo）"))

        // Only a studentSex of exactly 1 selects the female icon; 0, a missing key or any other
        // value selects the male icon. In ClassAbsenceMakeUpRecordAdapter2, by contrast, any
        // non-zero value shows the female icon.
        if (getValueOrDefault(item, "studentSex", 0) == 1 ){
            val tvName:RTextView? = holder.getViewOrNull(R.id.student_tv_name)
            tvName?.apply {
                // A null result from the loader falls back to an empty BitmapDrawable, and the
                // right drawable is cleared so only the gender icon remains on a recycled view.
                val drawable = DrawableLoader.loadDrawable(R.drawable.n1_student_female, null)?:BitmapDrawable()
                drawableLeft = drawable
                drawableRight = null
                refreshDrawables()
            }
        }else{
            val tvName:RTextView? = holder.getViewOrNull(R.id.student_tv_name)
            tvName?.apply {
                val drawable = DrawableLoader.loadDrawable(R.drawable.n1_student_male, null)?:BitmapDrawable()
                drawableLeft = drawable
                drawableRight = null
                refreshDrawables()
            }
        }

        val tvAttendance:String = getValueOrDefault(item, "attendanceIden", "")
        // The label and the value are toggled by the same emptiness test, so they are always shown
        // or hidden together. The text is still set when it is empty.
        holder.setGone(R.id.item_absence_make_up_records_detail_attendance_tv,tvAttendance.isEmpty())
        holder.setGone(R.id.item_absence_make_up_records_detail_attendance,tvAttendance.isEmpty())
        holder.setText(R.id.item_absence_make_up_records_detail_attendance,tvAttendance)//课堂出勤标识

        val tvWork:String = getValueOrDefault(item, "workIden", "")
        holder.setGone(R.id.item_absence_make_up_records_detail_homework_tv,tvWork.isEmpty())
        holder.setGone(R.id.item_absence_make_up_records_detail_homework,tvWork.isEmpty())
        holder.setText(R.id.item_absence_make_up_records_detail_homework,tvWork)//作业完成标识

        // The remark value view is never hidden, so an empty remark shows "无备注" while its label is
        // gone.
        val remark:String = getValueOrDefault(item, "remark", "")
        holder.setGone(R.id.item_absence_make_up_records_detail_remarks_tv,remark.isEmpty())
        holder.setText(R.id .item_absence_make_up_records_detail_remarks,if(remark.isEmpty()) "无备注" else remark)
    }
}
