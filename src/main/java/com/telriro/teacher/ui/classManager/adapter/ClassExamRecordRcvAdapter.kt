/*
 * Binds one exam-record row from a key-value map. The row shows the level, the exam length in
 * minutes, the total score, the exam date, a voice icon and a colored exam-type tag. It calls
 * BaseSelectedRcvAdapter's convert before filling its own views. Every value is read with
 * getValueOrDefault, which falls back to the default written beside each key. Numbers are read as
 * Number and narrowed to Int or Long before they are shown.
 */
package com.telriro.teacher.ui.classManager.adapter

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.base.adapter.BaseSelectedRcvAdapter
import com.telriro.teacher.view.customView.RTextView
import app.classmanager.callback.loadDrawable
import n1.DateFormatter
import app.util2.getValueOrDefault

class ClassExamRecordRcvAdapter(data: List<Map<String, Any?>>) :
    BaseSelectedRcvAdapter(
        R.layout.item_layout_class_exam_record_list,
        data,
    ) {
    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        // Runs the base adapter's binding for this row first, so the settings below are applied
        // after it.
        super.convert(holder, item)
        holder.setText(R.id.tv_level, item.getValueOrDefault("levelName", ""))
        // The exam length goes into tv_paper_name: an examTime of 45 shows as the label, 45 and
        // the minutes suffix, and a missing examTime shows 60.
        holder.setText(
            R.id.tv_paper_name,
            StringBuilder().append("测试时间：")
                .append(item.getValueOrDefault<Number>("examTime", 60).toInt()).append("分钟").toString()
        )
        // toInt drops any fraction, so a paperScore of 98.5 shows as 98, and a missing score shows
        // 0.
        holder.setText(R.id.tv_paper_score, "总分值：${item.getValueOrDefault<Number>("paperScore", 0).toInt()}分")
        // examDate is widened to Long and formatted with a year-month-day pattern; a missing date
        // is formatted from 0L.
        holder.getViewOrNull<RTextView>(R.id.tv_exam_time)?.text =
            StringBuilder().append("考试日期：")
                .append(
                    DateFormatter.format(
                        item.getValueOrDefault<Number>("examDate", 0L).toLong(),
                        "yyyy年MM月dd日"
                    )
                ).toString()

        // A row counts as having a recording only when voicePath is a non-empty string; an empty
        // or absent path takes the else branch.
        val isMark = item.getValueOrDefault("voicePath", "").isNotEmpty()
        holder.getViewOrNull<RTextView>(R.id.tv_exam_time)?.apply {
            if (isMark) {
                // If the drawable cannot be loaded, an empty BitmapDrawable is used instead, so
                // both icon fields still get a non-null value before updateIcon runs.
                val drawable = loadDrawable(R.drawable.icon_realtime_doule_voice_16, null) ?: BitmapDrawable()
                normalIcon = drawable
                currentIcon = drawable
                updateIcon()
            } else {
                // Clears the compound drawables so that a recycled row which showed the voice icon
                // does not keep it.
                setCompoundDrawables(null, null, null, null)
            }
        }

        // Picks the tag text and colors from examType. Each code from 0 to 4 sets the text,
        // background and text color, and any other value leaves the tag as it was last bound.
        val examType = item.getValueOrDefault<Number>("examType", 0).toInt()
        when (examType) {
            0 -> {
                holder.getViewOrNull<RTextView>(R.id.tv_level_name)?.text = "摸底考"
                holder.getViewOrNull<RTextView>(R.id.tv_level_name)
                    ?.setBackgroundColorNormal(Color.parseColor("#21D486"))
                holder.getViewOrNull<RTextView>(R.id.tv_level_name)
                    ?.setTextColor(
                        MyApplication.getAppContext().resources.getColor(R.color.color_1fc984)
                    )
            }

            1 -> {
                holder.getViewOrNull<RTextView>(R.id.tv_level_name)?.text = "周考"
                holder.getViewOrNull<RTextView>(R.id.tv_level_name)
                    ?.setBackgroundColorNormal(Color.parseColor("#21D486"))
                holder.getViewOrNull<RTextView>(R.id.tv_level_name)
                    ?.setTextColor(
                        MyApplication.getAppContext().resources.getColor(R.color.color_1fc984)
                    )
            }

            2 -> {
                holder.getViewOrNull<RTextView>(R.id.tv_level_name)?.text = "月考"
                holder.getViewOrNull<RTextView>(R.id.tv_level_name)
                    ?.setBackgroundColorNormal(Color.parseColor("#FFE6BB"))
                holder.getViewOrNull<RTextView>(R.id.tv_level_name)
                    ?.setTextColor(
                        MyApplication.getAppContext().resources.getColor(R.color.color_bf7c36)
                    )
            }

            3 -> {
                holder.getViewOrNull<RTextView>(R.id.tv_level_name)?.text = "期中考"
                holder.getViewOrNull<RTextView>(R.id.tv_level_name)
                    ?.setBackgroundColorNormal(Color.parseColor("#D3F0FF"))
                holder.getViewOrNull<RTextView>(R.id.tv_level_name)
                    ?.setTextColor(
                        MyApplication.getAppContext().resources.getColor(R.color.color_29b5f8)
                    )
            }

            4 -> {
                holder.getViewOrNull<RTextView>(R.id.tv_level_name)?.text = "期末考"
                holder.getViewOrNull<RTextView>(R.id.tv_level_name)
                    ?.setBackgroundColorNormal(Color.parseColor("#FFE9E4"))
                holder.getViewOrNull<RTextView>(R.id.tv_level_name)
                    ?.setTextColor(
                        MyApplication.getAppContext().resources.getColor(R.color.color_ce8974)
                    )
            }
        }
    }
}
