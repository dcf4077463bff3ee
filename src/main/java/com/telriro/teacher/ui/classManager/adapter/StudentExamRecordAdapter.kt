/*
 * Binds one exam record row per map into four text views: subject, test duration in minutes, paper
 * total and the student's score.
 */
package com.telriro.teacher.ui.classManager.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import app.util2.getValueOrDefault

class StudentExamRecordAdapter(data: MutableList<Map<String, Any>>) :
    BaseQuickAdapter<Map<String, Any>, BaseViewHolder>(R.layout.item_student_exam_record, data) {

    override fun convert(holder: BaseViewHolder, item: Map<String, Any>) {
        // 科目类型
        holder.setText(R.id.tvCourseName, item.getValueOrDefault("levelName", ""))
        // examTime's default is the Int 60, while the paper total and the score use string
        // defaults.
        holder.setText(R.id.tvExamTime, "测试时间：${item.getValueOrDefault("examTime", 60)}分钟")
        // 试卷总分
        holder.setText(R.id.tvPaperScore, "总分值：${item.getValueOrDefault("paperScore", "0")}分")
        // 同学得分
        holder.setText(R.id.tvExamScore, "${item.getValueOrDefault("score", "0.0")}分")
    }
}
