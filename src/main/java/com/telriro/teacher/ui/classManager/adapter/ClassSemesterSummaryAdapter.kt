/*
 * Binds one semester summary row per student: the name with the student number, a sex icon, and up
 * to three summary texts for attendance, work and exam. Each summary is hidden together with its
 * spacer view when its string is empty, so a missing summary takes no space.
 */
package com.telriro.teacher.ui.classManager.adapter

import android.graphics.drawable.BitmapDrawable
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.view.customView.RTextView
import app.classmanager.callback.loadDrawable
import app.util2.getValueOrDefault
import java.util.Locale

class ClassSemesterSummaryAdapter(data: MutableList<Map<String, Any?>>) :
    BaseQuickAdapter<Map<String,Any?>,BaseViewHolder>(R.layout.item_layout_class_semester_summary_list, data) {

    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        val studentName = item.getValueOrDefault("studentName", "学员名字")
        val studentNo = item.getValueOrDefault("studentNo", "")

        // Full-width parentheses hold a non-empty student number; an empty number leaves just the
        // name.
        holder.setText(
            R.id.tv_student_name,
            String.format(
                Locale.CHINA, "%s%s",
                studentName, if (studentNo.isEmpty()) "" else "（$studentNo）"
            )
        )

        val studentSex = item.getValueOrDefault<Number>("studentSex", 0).toInt()
        // A studentSex of 1 selects the male icon and every other value, including the default 0,
        // selects the girl icon; a drawable that cannot be loaded becomes an empty BitmapDrawable.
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

        val attendanceSummary = item.getValueOrDefault("attendanceSummary", "")
        val workSummary = item.getValueOrDefault("workSummary", "")
        val examSummary = item.getValueOrDefault("examSummary", "")

        // Visibility is decided from each string before its text is set; an empty summary hides
        // both its spacer and its text view.
        holder.setGone(R.id.tv_space_attendance_summary, attendanceSummary.isEmpty())
        holder.setGone(R.id.tv_space_work_summary, workSummary.isEmpty())
        holder.setGone(R.id.tv_space_exam_summary, examSummary.isEmpty())
        holder.setGone(R.id.tv_attendance_summary, attendanceSummary.isEmpty())
        holder.setGone(R.id.tv_work_summary, workSummary.isEmpty())
        holder.setGone(R.id.tv_exam_summary, examSummary.isEmpty())
        // Text is set even on hidden views, so an empty summary also clears any text left over
        // from a recycled row.
        holder.setText(R.id.tv_attendance_summary, attendanceSummary)
        holder.setText(R.id.tv_work_summary, workSummary)
        holder.setText(R.id.tv_exam_summary, examSummary)
    }
}
