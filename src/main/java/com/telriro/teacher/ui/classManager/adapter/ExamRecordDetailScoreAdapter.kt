/*
 * Binds one exam-score row per map: the name cell joins the student name with an optional number
 * and gets a gender icon, and the score cell shows the score with a points suffix.
 * onItemViewHolderCreated runs once for each holder it creates, before that holder is first bound.
 * So the score view's compound drawables are cleared before convert fills any row.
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

class ExamRecordDetailScoreAdapter(data: MutableList<Map<String, Any>>) :
    BaseQuickAdapter<Map<String, Any>, BaseViewHolder>(R.layout.item_exam_record_detail_score, data) {

    override fun convert(holder: BaseViewHolder, item: Map<String, Any>) {
        val studentName = item.getValueOrDefault("studentName", "学员名字")
        val studentNo = item.getValueOrDefault("studentNo", "")
        // With studentName "A" and studentNo "12" the label is "A（12）". An empty studentNo adds
        // nothing, giving just "A".
        holder.setText(
            R.id.tvName,
            String.format(Locale.CHINA, "%s%s", studentName, if (studentNo.isNotEmpty()) "（$studentNo）" else "")
        )
        // Only a studentSex of 1 picks the male icon. Any other value, including the default 0
        // passed here, picks the female icon.
        if (item.getValueOrDefault("studentSex", 0) == 1) {
            holder.getViewOrNull<RTextView>(R.id.tvName)?.apply {
                // A null drawable is replaced by an empty BitmapDrawable. The same drawable is
                // assigned to both the normal and selected icons before updateIcon is called.
                val drawable = DrawableLoader.getDrawable(R.mipmap.icon_small_student_male, null) ?: BitmapDrawable()
                iconNormal = drawable
                iconSelected = drawable
                updateIcon()
            }
        } else {
            holder.getViewOrNull<RTextView>(R.id.tvName)?.apply {
                val drawable = DrawableLoader.getDrawable(R.mipmap.icon_small_student_female, null) ?: BitmapDrawable()
                iconNormal = drawable
                iconSelected = drawable
                updateIcon()
            }
        }
        holder.getViewOrNull<RTextView>(R.id.tvScore)?.apply {
            // The score is read with the string default "0.0", and the suffix is appended to that
            // text as it is.
            val result = item.getValueOrDefault("score", "0.0")
            text = "${result}分"
        }
    }

    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        viewHolder.getViewOrNull<RTextView>(R.id.tvScore)?.setCompoundDrawables(null, null, null, null)
    }
}
