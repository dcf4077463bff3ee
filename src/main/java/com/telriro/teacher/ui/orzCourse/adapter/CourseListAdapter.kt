/*
 * Binds each course map in the list to one holder_course_list row. The row shows the course name,
 * a labelled video count, a cover image loaded into iv_cover, and the description rendered as
 * HTML. Missing entries are read with an empty or "0" default.
 */
package com.telriro.teacher.ui.orzCourse.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import app.util2.getValueOrDefault
import app.util2.loadHolderImage as loadHolderImageDefault
import org.sufficientlysecure.htmltextview.HtmlTextView

/**
 * The caller's list of mutable maps is cast to the read-only map element type and handed to the
 * base adapter, which displays those same list entries.
 */
class CourseListAdapter(data: MutableList<MutableMap<String, Any>>) :
    BaseQuickAdapter<Map<String, Any>, BaseViewHolder>(
        R.layout.holder_course_list, data as MutableList<Map<String, Any>>
    ) {
    override fun convert(holder: BaseViewHolder, item: Map<String, Any>) {
        holder.setText(R.id.tv_name, item.getValueOrDefault("courseName", ""))
        holder.setText(
            R.id.tv_video_count,
            "视频数量 ：" + item.getValueOrDefault("videoCount", "0")
        )
        holder.loadHolderImageDefault(
            context,
            item.getValueOrDefault("coverPath", ""),
            R.id.iv_cover
        )
        // getViewOrNull returns null when the row layout has no tv_course_desc, so the HTML
        // binding is then skipped instead of throwing.
        val htmlTv = holder.getViewOrNull<HtmlTextView>(R.id.tv_course_desc)
        htmlTv?.setHtml(item.getValueOrDefault("courseDesc", ""))
    }
}
