/*
 * Lists classes for management, one row per map, showing the class name, student count, class ID
 * and a Glide-loaded avatar, which convert fills on each bind.
 */
package com.telriro.teacher.ui.classManager.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import app.util2.getValueOrDefault

class ClassesManagerListAdapter(
    data: List<Map<String, Any>>
) : BaseQuickAdapter<Map<String, Any>, BaseViewHolder>(
    R.layout.adapter_manager_list, data as MutableList<Map<String, Any>>
) {

    override fun convert(holder: BaseViewHolder, item: Map<String, Any>) {
        holder.setText(R.id.tv_class_name, item.getValueOrDefault("className", ""))
        // studentCount defaults to the string "0", so a missing count reads as zero students.
        holder.setText(
            R.id.tv_count,
            "学员数：${
                item.getValueOrDefault("studentCount", "0")
            }"
        )
        holder.setText(R.id.tv_id, "班级ID：${item.getValueOrDefault("classNo", "")}")
        // The headPortrait path is appended to a fixed CDN prefix; the default head icon covers
        // both the loading state and a failed load.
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
