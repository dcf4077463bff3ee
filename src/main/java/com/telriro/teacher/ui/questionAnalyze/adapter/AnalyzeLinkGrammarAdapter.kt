/*
 * Shows each item's "content" text in tv_grammar with a strike-through, setting both again every
 * time a row is bound.
 */
package com.telriro.teacher.ui.questionAnalyze.adapter

import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import app.util2.getValueOrDefault
import app.util2.setStrikeThrough

class AnalyzeLinkGrammarAdapter(data: MutableList<Map<String, Any?>>) :
    BaseQuickAdapter<Map<String, Any?>, BaseViewHolder>(R.layout.item_link_grammar, data) {

    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        holder.setText(R.id.tv_grammar, item.getValueOrDefault("content", ""))
        holder.getViewOrNull<TextView>(R.id.tv_grammar)?.setStrikeThrough()
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return super.onCreateDefViewHolder(parent, viewType)
    }
}
