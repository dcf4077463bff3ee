/*
 * Shows a list of strings as name rows and tints each row's text by its position.
 */
package com.telriro.teacher.ui.classManager.fragment

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R

class  RightAdapter(data: MutableList<String>)
    : BaseQuickAdapter<String, BaseViewHolder>(R.layout.class_student_task_item_right,data) {

    private val colors = listOf<Int>(
        Color.parseColor("#FF512F"),
        Color.parseColor("#892FFF"),
        Color.parseColor("#FF2F90"),
    )

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_name,item)
        holder.getViewOrNull<TextView>(R.id.tv_name)?.let {
            // Cycles through the three colors by adapter position modulo 3, so positions 0, 3 and
            // 6 share the first color and position 4 takes the second.
            it.setTextColor(colors[holder.absoluteAdapterPosition % 3])
        }
    }
}
