/*
 * Binds a read-only student row for a class record detail. The row shows the name with the student
 * number, a sex icon, the attendance label and remark, and the work status when editMode is true.
 * editMode is a public var taken from the constructor and is read on every bind.
 */
package com.telriro.teacher.ui.classManager.adapter

import android.graphics.drawable.BitmapDrawable
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.view.customView.RTextView
import app.classmanager.callback.loadDrawable
import app.util2.getValueOrDefault
import app.util2.setVisible
import java.util.Locale

class ClassRecordDetailStudentAdapter(
    data: MutableList<Map<String, Any?>>,
    var editMode: Boolean
) :
    BaseQuickAdapter<Map<String,Any?>,BaseViewHolder>(R.layout.item_layout_class_record_detail_student_list, data) {

    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        val studentName = item.getValueOrDefault("studentName", "学员名字")
        val studentNo = item.getValueOrDefault("studentNo", "")
        val studentSex = item.getValueOrDefault<Number>("studentSex", 0).toInt()
        val attendanceIden = item.getValueOrDefault<Number>("attendanceIden", 0).toInt()

        // The student number is wrapped in full-width parentheses after the name and is left out
        // entirely when empty.
        holder.setText(
            R.id.tv_student_name,
            String.format(
                Locale.CHINA, "%s%s",
                studentName, if (studentNo.isEmpty()) "" else "（$studentNo）"
            )
        )
        // Only a studentSex of 1 gets the male icon; 0, which is the default, and any other value
        // get the girl icon.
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
        holder.getViewOrNull<View>(R.id.space_edit)
            ?.setVisible(editMode)

        // Codes 0 to 3 have their own labels and every other code gets a generic absence label;
        // isSelected is true only for code 0.
        holder.getViewOrNull<RTextView>(R.id.tv_attendance_status)?.run tv@{
            text =
                when (attendanceIden) {
                    0 -> "已出勤"
                    1 -> "病假"
                    2 -> "事假"
                    3 -> "无故缺勤"
                    else -> "缺勤"
                }
            isSelected = attendanceIden == 0
        }

        // Any non-zero code shows the remark row, with a placeholder for an empty remark; code 0
        // hides the row.
        if (attendanceIden != 0) {
            holder.setGone(R.id.ll_remark, false)
            holder.setText(
                R.id.tv_remark,
                item.getValueOrDefault("remark", "").ifEmpty { "无备注" })
        } else {
            holder.setGone(R.id.ll_remark, true)
        }

        // Outside edit mode tv_work_status is not written at all. A workIden of 0 reads as
        // completed and any other value as not completed, followed by workScore, which defaults to
        // 0.
        if (editMode) {
            holder.getViewOrNull<RTextView>(R.id.tv_work_status)?.run tv@{
                val workIden = item.getValueOrDefault<Number>("workIden", 0).toInt()
                val score = item.getValueOrDefault("workScore", "0")
                text =
                    "${if (workIden == 0) "已完成" else "未完成"}（评分:$score）"
                isSelected = workIden == 0
            }
        }
    }
}
