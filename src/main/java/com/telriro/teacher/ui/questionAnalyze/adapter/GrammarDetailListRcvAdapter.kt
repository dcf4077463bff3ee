/*
 * Puts each item's "content" string into one text view, using an empty string when the key is
 * missing.
 */
package com.telriro.teacher.ui.questionAnalyze.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import app.util2.getValueOrDefault

class GrammarDetailListRcvAdapter(data: MutableList<Map<String, Any?>>) :
    BaseQuickAdapter<Map<String, Any?>, BaseViewHolder>(R.layout.item_grammar_detail_list, data) {
    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        holder.setText(2131297705, item.getValueOrDefault("content", ""))
    }
}
