/*
 * Binds one answer option: a 1-based number, content rendered from HTML, and a right-answer marker
 * shown when either flag says so.
 */
package com.telriro.teacher.ui.questionAnalyze.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.view.customView.RTextView
import app.util2.getValueOrDefault
import app.util2.setVisible
import net.nightwhistler.htmlspanner.HtmlSpanner

class ExamAnswerOptionAdapter(data: MutableList<Map<String, Any>>) :
    BaseQuickAdapter<Map<String, Any>, BaseViewHolder>(R.layout.item_exam_answer_option, data) {
    override fun convert(holder: BaseViewHolder, item: Map<String, Any>) {
        holder.getViewOrNull<TextView>(R.id.tvNo)
            ?.text = "${holder.absoluteAdapterPosition + 1}"
        holder.getViewOrNull<RTextView>(R.id.tvContent)
            ?.text = HtmlSpanner().fromHtml(item.getValueOrDefault("content", ""))
        // An option counts as right when rightIden or answerIden is 0. Both fall back to 1 when
        // missing, so an option with neither key is not marked right.
        val rightIden = (item.getValueOrDefault("rightIden", 1) as Int) == 0 ||
                (item.getValueOrDefault("answerIden", 1) as Int) == 0
        holder.getViewOrNull<RTextView>(R.id.tvRight)?.setVisible(rightIden)
        // The same flag shows the tvRight label and selects the double_rel container.
        holder.getViewOrNull<View>(R.id.double_rel)?.isSelected = rightIden
    }
}
