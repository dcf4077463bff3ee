/*
 * Binds each course video map to one holder_course_video_list row, showing its name and a labelled
 * description. Only when isStartLearn is true does the row also show a last-learned line, built by
 * formatting progress and duration as HH:mm:ss. Otherwise that view is set gone, so rows that are
 * recycled from started videos do not keep stale progress text.
 */
package com.telriro.teacher.ui.orzCourse.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import app.util2.getValueOrDefault
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class CourseVideoListAdapter(data: MutableList<MutableMap<String, Any>>) :
    BaseQuickAdapter<Map<String, Any>, BaseViewHolder>(
        R.layout.holder_course_video_list, data as MutableList<Map<String, Any>>
    ) {
    override fun convert(holder: BaseViewHolder, item: Map<String, Any>) {
        holder.setText(R.id.tv_name, item.getValueOrDefault("videoName", ""))
        holder.setText(
            R.id.tv_course_desc,
            "简介：" + item.getValueOrDefault("videoDesc", "")
        )
        // A missing flag defaults to false, so that video is treated as not yet started and its
        // progress line stays hidden.
        val isStartLearn = item.getValueOrDefault("isStartLearn", false)
        holder.setGone(R.id.tv_course_progress, !isStartLearn)
        if (isStartLearn) {
            // Both values are wrapped in Date below, so they are read as Long milliseconds. A
            // missing key gives 0, which formats as 00:00:00.
            val progress = item.getValueOrDefault("progress", 0L)
            val duration = item.getValueOrDefault("duration", 0L)
            // They are lengths of time, so they are read in UTC: 65000 ms is 00:01:05 in any time zone.
            val hms = SimpleDateFormat("HH:mm:ss", Locale.CHINA).apply { timeZone = TimeZone.getTimeZone("UTC") }
            // Example: progress 65000 and duration 3600000 give "上次学到00:01:05/01:00:00".
            val format =
                String.format(
                    Locale.CHINA,
                    "上次学到%s/%s",
                    hms.format(Date(progress)),
                    hms.format(Date(duration))
                )
            holder.setText(R.id.tv_course_progress, format)
        }
    }
}
