/*
 * Binds an editable student row for a class record: the name, a sex icon, an attendance switch
 * with a remark, and in edit mode a homework switch with its score. Each switch's state is set
 * without firing events, and only then is a new listener attached, built from the row map and this
 * adapter. As a result, binding a recycled row does not report a change. The listener fields and
 * positionOf are public hooks, and positionOf finds a row by its map.
 */
package com.telriro.teacher.ui.classManager.adapter

import android.graphics.drawable.BitmapDrawable
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.kyleduo.switchbutton.SwitchButton
import com.telriro.teacher.R
import com.telriro.teacher.view.customView.RTextView
import app.classmanager.callback.loadDrawable
import app.attendance.AttendanceCheckListener
import app.attendance.WorkIdenCheckListener
import app.util2.getValueOrDefault
import app.util2.setVisible
import java.util.Locale

class ClassRecordStudentListAdapter(data: MutableList<Map<String, Any?>>) :
    BaseQuickAdapter<Map<String,Any?>,BaseViewHolder>(R.layout.item_layout_class_record_student_list, data) {

    /**
     * Two callback slots of the nested listener type, one for attendance and one for work; this
     * class only stores them.
     */
    var attendanceListener: OnStudentCheckedListener? = null
    var workListener: OnStudentCheckedListener? = null
    /**
     * Read in convert, so toggling it takes effect only for rows bound afterwards.
     */
    var editMode = false

    override fun convert(holder: BaseViewHolder, item: Map<String,Any?>) {
        val studentName = item.getValueOrDefault("studentName", "学员名字")
        val studentNo = item.getValueOrDefault("studentNo", "")
        val studentSex = item.getValueOrDefault<Number>("studentSex", 0).toInt()
        val attendanceIden = item.getValueOrDefault<Number>("attendanceIden", 0).toInt()

        holder.setText(
            R.id.tv_student_name,
            String.format(
                Locale.CHINA, "%s%s",
                studentName, if (studentNo.isEmpty()) "" else "（$studentNo）"
            )
        )
        if (studentSex == 1) {
            holder.getViewOrNull<RTextView>(R.id.tv_student_name)?.run {
                val drawable = loadDrawable(R.drawable.icon_male_12, null) ?: BitmapDrawable()
                normalIcon = drawable
                currentIcon = drawable
                updateIcon()
            }
        } else {
            holder.getViewOrNull<RTextView>(R.id.tv_student_name)?.run {
                val drawable = loadDrawable(R.drawable.icon_girl_12, null) ?: BitmapDrawable()
                normalIcon = drawable
                currentIcon = drawable
                updateIcon()
            }
        }
        val attendanceSwitch = holder.getViewOrNull<SwitchButton>(R.id.sb_attendance_status)
        if (attendanceIden != 0) {
            // The switch's on text is the attended label and its off text names the leave type; a
            // non-zero code above 3 gets an empty off text.
            attendanceSwitch?.setText(
                "已出勤",
                when (attendanceIden) {
                    1 -> "病假"
                    2 -> "事假"
                    3 -> "无故缺勤"
                    else -> ""
                }
            )
            // The state is set without events and before the listener is attached at the end of
            // this block, so the previous row's listener does not fire on a recycled switch.
            attendanceSwitch?.setCheckedImmediatelyNoEvent(false)
            holder.setGone(R.id.ll_remark, false)
            holder.setText(
                R.id.tv_remark,
                item.getValueOrDefault("remark", "").ifEmpty { "无备注" })
        } else {
            attendanceSwitch?.setCheckedImmediatelyNoEvent(true)
            holder.setGone(R.id.ll_remark, true)
        }
        attendanceSwitch?.setOnCheckedChangeListener(AttendanceCheckListener(item, this))

        // edit
        holder.getViewOrNull<View>(R.id.tv_space_attendance_summary)
            ?.setVisible(editMode)
        // Both the spacer and the work section follow editMode; the work switch is bound only in
        // edit mode.
        holder.getViewOrNull<View>(R.id.ll_work_status)
            ?.setVisible(editMode)
        if (editMode){
            val workSwitch = holder.getViewOrNull<SwitchButton>(R.id.sb_work_status)
            val workIden = item.getValueOrDefault<Number>("workIden", 0).toInt()
            workSwitch?.setCheckedImmediatelyNoEvent(workIden == 0)
            holder.getViewOrNull<View>(R.id.ll_work_score)
                ?.setVisible(workIden == 0)
            workSwitch?.setOnCheckedChangeListener(WorkIdenCheckListener(item, holder, this))
            // The score view is filled only when work is done; its value comes from the key score
            // and defaults to 10.
            if (workIden == 0)
                holder.getViewOrNull<RTextView>(R.id.tv_work_score)
                    ?.run tv@{
                        text = item.getValueOrDefault("score", "10")
                    }
        }
    }

    interface OnStudentCheckedListener {
        fun onStudentChecked(studentNo: String, checked: Boolean, position: Int)
    }

    /** The row index of [item] in the list, or -1. */
    fun positionOf(item: Map<String, Any?>): Int = data.indexOf(item)
}
