/*
 * Binds each string to the title view of a list row and tints it from a fixed set of three colours
 * that repeat by position; for example, position 4 takes the second colour because 4 % 3 = 1.
 */
package com.telriro.teacher.ui.classManager.fragment

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R

class TopAdapter(data: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(
    R.layout.item_list_classmanager_info, data
) {
    val colors: List<Int> = listOf(
        Color.parseColor("#FF512F"),
        Color.parseColor("#892FFF"),
        Color.parseColor("#FF2F90")
    )

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.rtv_title, item)
        val rtvTitle = holder.getViewOrNull(R.id.rtv_title) as TextView?
        if (rtvTitle != null) {
            rtvTitle.setTextColor(colors[holder.absoluteAdapterPosition % 3])
        }
    }
}
