/*
 * Binds one grammar summary row: its type name, grammar content and a count.
 */
package com.telriro.teacher.ui.questionAnalyze.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import app.util2.getValueOrDefault

class GrammarTotalRcvAdapter(data: MutableList<Map<String, Any?>>) :
    BaseQuickAdapter<Map<String, Any?>, BaseViewHolder>(R.layout.item_grammar_total, data) {
    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        holder.setText(2131297788, item.getValueOrDefault("typeName", ""))
            .setText(2131297686, item.getValueOrDefault("grammarContent", ""))
            .setText(
                R.id.tvNum,
                (item.getValueOrDefault("count", 0) as Int).toString() + "个"
            )
    }
}
