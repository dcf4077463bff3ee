/*
 * Renders one student row per map in a class's student list: the name with an optional student
 * number, a sex icon, an absence count and an archive status tag. Each branch sets both the shown
 * and the hidden state of a view, so a recycled holder does not keep the previous student's look.
 */
package com.telriro.teacher.ui.classManager.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import app.util2.getValueOrDefault
import java.util.Locale

class ClassStudentListAdapter(data: MutableList<MutableMap<String, Any>>) :
    BaseQuickAdapter<Map<String, Any>, BaseViewHolder>(
        R.layout.adapter_class_manager_student_list,
        data as MutableList<Map<String, Any>>
    ) {
    override fun convert(holder: BaseViewHolder, item: Map<String, Any>) {
        val studentName = item.getValueOrDefault("studentName", "")
        val studentNo = item.getValueOrDefault("studentNo", "")
        // The number goes in full-width parentheses after the name, e.g. "Li" and "12" give
        // "Li（12）"; an empty number leaves the bare name.
        holder.setText(
            R.id.tv_student_name,
            String.format(
                Locale.CHINA,
                "%s%s", studentName,
                if (studentNo.isEmpty()) "" else "（${studentNo}）"
            )
        )
        // studentSex defaults to 1 here; only 0 picks icon_manick, and any other value picks
        // icon_woman.
        holder.setImageResource(
            R.id.iv_sex,
            if (item.getValueOrDefault<Number>("studentSex", 1).toInt() == 0) R.drawable.icon_manick
            else R.drawable.icon_woman
        )
        val absenteeismCount = item.getValueOrDefault("absenteeismCount", "")
        // A non-empty absenteeismCount shows the label as an absence count and marks the name view
        // selected; an empty one hides the label and clears the selection.
        if (absenteeismCount.isNotEmpty()) {
            holder.setGone(R.id.tv_absenteeism, false)
            holder.setText(R.id.tv_absenteeism, "缺勤${absenteeismCount}次")
            holder.getViewOrNull<View>(R.id.tv_student_name)?.isSelected = true
        } else {
            holder.setGone(R.id.tv_absenteeism, true)
            holder.getViewOrNull<View>(R.id.tv_student_name)?.isSelected = false
        }
        // archiveStatus defaults to 0, which hides the tag; only 1 and 2 set label text.
        val archiveStatus = item.getValueOrDefault<Number>("archiveStatus", 0).toInt()
        /** 学员状态 0正常  1已封存  2已退学 */
        holder.setGone(R.id.tv_student_status, archiveStatus == 0)
        holder.setVisible(R.id.tv_student_status, archiveStatus != 0)
        when (archiveStatus) {
            1 -> {
                holder.setText(R.id.tv_student_status, "(已封存)")
            }
            2 -> {
                holder.setText(R.id.tv_student_status, "(已退学)")
            }
        }
    }
}
