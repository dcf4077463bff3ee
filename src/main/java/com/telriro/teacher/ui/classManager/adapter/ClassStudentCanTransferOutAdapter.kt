/*
 * Binds each class map to one row of the class list layout. BaseQuickAdapter calls convert for
 * each row it shows, and convert fills the name, teacher and class ID labels and loads the avatar
 * with Glide. The showSchoolAndLevel flag is fixed at construction and chooses between the bare
 * class name and a combined title.
 */
package com.telriro.teacher.ui.classManager.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import app.util2.getValueOrDefault
import java.util.Locale

/**
 * 能够申请转出学员的班级展示
 */
class ClassStudentCanTransferOutAdapter(
    data: MutableList<Map<String, Any>>,
    val showSchoolAndLevel: Boolean = false
) :
    BaseQuickAdapter<Map<String, Any>, BaseViewHolder>(
        R.layout.adapter_class_manager_list,
        data as MutableList<Map<String, Any>>
    ) {
    override fun convert(holder: BaseViewHolder, item: Map<String, Any>) {
        // With the flag on, className, schoolName and levelName are joined by hyphens, e.g. "Class
        // 3", "North" and "L2" give "Class 3-North-L2". Each part defaults to an empty string,
        // which leaves adjacent hyphens.
        if (showSchoolAndLevel) {
            holder.setText(
                R.id.tv_class_name,
                String.format(
                    Locale.CHINESE, "%s-%s-%s",
                    item.getValueOrDefault("className", ""),
                    item.getValueOrDefault("schoolName", ""),
                    item.getValueOrDefault("levelName", "")
                )
            )
        } else {
            holder.setText(
                R.id.tv_class_name,
                item.getValueOrDefault("className", "")
            )
        }
        holder.setText(
            R.id.tv_teacher_name, "教师：${
                item.getValueOrDefault(
                    "teacherName",
                    ""
                )
            }"
        )
        holder.setText(R.id.tv_id, "班级ID：${item.getValueOrDefault("classNo", "")}")
        // The headPortrait path is appended to a fixed CDN prefix; Glide shows the default head
        // icon while loading and again if the load fails.
        val imageUrl = "https://cdn.example${item.getValueOrDefault("headPortrait", "")}"
        val imageView = holder.getViewOrNull<ImageView>(R.id.iv)
        if (context != null && imageView != null) {
            Glide.with(context).load(imageUrl)
                .placeholder(R.drawable.icon_default_head)
                .error(R.drawable.icon_default_head)
                .into(imageView)
        }
    }
}
