/*
 * Binds one homework record row per map: subject, an optional homework score, a date and time
 * range, and a submitted-or-missing state. The score view's visibility and the state view's
 * selection are set on every bind, so recycled rows stay consistent.
 */
package com.telriro.teacher.ui.classManager.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.view.customView.RTextView
import time.DateFormatter
import app.util2.getValueOrDefault
import app.util2.setVisible
import java.util.Locale

class StudentWorksRecordAdapter(data: MutableList<Map<String, Any>>) :
    BaseQuickAdapter<Map<String, Any>, BaseViewHolder>(R.layout.item_student_works_record, data) {

    override fun convert(holder: BaseViewHolder, item: Map<String, Any>) {
        // 科目类型
        holder.setText(R.id.tvDesc, item.getValueOrDefault("levelName", ""))

        // 作业评分
        holder.getViewOrNull<TextView>(R.id.tvWorkScore)?.apply {
            // -1 is both the default passed here and the value that hides the score. A score of 0
            // still shows, as "作业评分：0分".
            val workScore = item.getValueOrDefault<Int>("workScore", -1)
            if (workScore == -1){
                setVisible(false)
            } else{
                setVisible(true)
                text =  "作业评分：${workScore}分"
            }
        }

        // 记录时间
        val beginTime = item.getValueOrDefault("beginTime", "00:00:00")
        val endTime = item.getValueOrDefault("endTime", "00:00:00")
        holder.getViewOrNull<TextView>(R.id.tvRecordTime)?.text = String.format(Locale.CHINA, "%s %s至 %s", DateFormatter.format(item.getValueOrDefault("recordDate", 0L), "yyyy年MM月dd日"), beginTime, endTime)

        // 作业状态
        val tvRecordState = holder.getViewOrNull<RTextView>(R.id.tvRecordState)
        // Only workIden 0 counts as submitted and leaves the view unselected. Any other value,
        // such as 1 or 2, shows the missing text and selects the view.
        val recordState = item.getValueOrDefault<Int>("workIden", 0)
        if (recordState == 0){
            tvRecordState?.isSelected = false
            tvRecordState?.text = "已交作业"
        } else {
            tvRecordState?.isSelected = true
            tvRecordState?.text = "缺交作业"
        }
    }
}
