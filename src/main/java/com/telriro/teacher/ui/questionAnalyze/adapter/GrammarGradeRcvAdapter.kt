/*
 * Shows each grade's "lexiconName" in a single text view.
 */
package com.telriro.teacher.ui.questionAnalyze.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import app.util2.getValueOrDefault

class GrammarGradeRcvAdapter(data: MutableList<Map<String, Any?>>) :
    BaseQuickAdapter<Map<String, Any?>, BaseViewHolder>(R.layout.item_grammar_grade, data) {
    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        // When the key is missing, the row falls back to the label "等级" (grade).
        holder.setText(R.id.tv, item.getValueOrDefault("lexiconName", "等级"))
    }
}
