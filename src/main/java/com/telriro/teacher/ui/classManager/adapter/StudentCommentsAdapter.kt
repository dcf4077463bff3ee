/*
 * Binds one teacher comment row per map, copying subject, comment text, teacher name and a
 * formatted creation time into fixed views. It holds no state of its own, so each bind depends
 * only on the map it is given.
 */
package com.telriro.teacher.ui.classManager.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import time.DateFormatter
import app.util2.getValueOrDefault

class StudentCommentsAdapter(data: MutableList<Map<String, Any>>) :
    BaseQuickAdapter<Map<String, Any>, BaseViewHolder>(R.layout.item_student_comments, data) {

    /**
     * createTime is read as a Long with default 0L and rendered as "yyyy/MM/dd HH:mm". The text
     * fields default to empty strings.
     */
    override fun convert(holder: BaseViewHolder, item: Map<String, Any>) {
        // 科目类型
        holder.setText(R.id.tvRefRecordKind, item.getValueOrDefault("levelName", ""))
        // 评语内容
        holder.setText(R.id.tvContent, item.getValueOrDefault("comment", ""))
        // 评语时间
        holder.setText(R.id.tvCommentTime, DateFormatter.format(item.getValueOrDefault("createTime", 0L), "yyyy/MM/dd HH:mm"))
        // 老师
        holder.setText(R.id.tvTeacherName, item.getValueOrDefault("teacherName", ""))
    }
}
