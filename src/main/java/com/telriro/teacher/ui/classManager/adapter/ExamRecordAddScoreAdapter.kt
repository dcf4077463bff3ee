/*
 * Binds one student per row for entering exam scores: the name with an optional number, a sex icon
 * and the current score. The score view's selected state follows whether a score exists, and
 * convert sets it in both branches so that recycled rows stay in step.
 */
package com.telriro.teacher.ui.classManager.adapter

import android.graphics.drawable.BitmapDrawable
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.view.customView.RTextView
import app.classmanager.callback.DrawableLoader
import app.util2.getValueOrDefault
import java.util.Locale

class ExamRecordAddScoreAdapter(data: MutableList<MutableMap<String, Any>>) :
    BaseQuickAdapter<Map<String, Any>, BaseViewHolder>(
        R.layout.adapter_exam_record_add_score_layout,
        data as MutableList<Map<String, Any>>
    ) {
    override fun convert(holder: BaseViewHolder, item: Map<String, Any>) {
        val studentName = item.getValueOrDefault("studentName", "学员名字")
        val studentNo = item.getValueOrDefault("studentNo", "")
        // For example, "Wang" with number "7" shows "Wang（7）", and an empty number shows just
        // "Wang"; a missing name gets a fixed placeholder.
        holder.setText(
            R.id.tv_student_name,
            String.format(
                Locale.CHINA,
                "%s%s", studentName,
                if (studentNo.isEmpty()) "" else "（${studentNo}）"
            )
        )
        // Only studentSex 1 selects icon_woman; every other value, including the default 0,
        // selects icon_manick, which is set at both ends of the name.
        if (item.getValueOrDefault("studentSex", 0).toInt() == 1) {
            holder.getViewOrNull<RTextView>(R.id.tv_student_name)?.apply {
                (DrawableLoader.load(
                    R.drawable.icon_woman, null
                ) ?: BitmapDrawable()).also {
                    iconStart = it
                    iconEnd = it
                }
                refreshDrawables()
            }
        } else {
            holder.getViewOrNull<RTextView>(R.id.tv_student_name)?.apply {
                (DrawableLoader.load(
                    R.drawable.icon_manick, null
                ) ?: BitmapDrawable()).also {
                    iconStart = it
                    iconEnd = it
                }
                refreshDrawables()
            }
        }
        val scoreView = holder.getViewOrNull<RTextView>(R.id.tv_score)
        val score = item.getValueOrDefault("score", "")
        // An empty score shows "0.0" with the points suffix and clears the selection; a score of
        // "85" shows "85分" and sets it.
        if (score.isEmpty()) {
            scoreView?.text = "0.0分"
            scoreView?.isSelected = false
        } else {
            scoreView?.text = "$score" + "分"
            scoreView?.isSelected = true
        }
    }
}
