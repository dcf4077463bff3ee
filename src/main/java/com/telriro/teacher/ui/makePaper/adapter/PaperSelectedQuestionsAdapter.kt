/*
 * Shows selectable questions on top of BaseSelectedRcvAdapter, adding the HTML question name and
 * the parsing-icon toggle after the base binding.
 */
package com.telriro.teacher.ui.makePaper.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.base.adapter.BaseSelectedRcvAdapter
import org.sufficientlysecure.htmltextview.HtmlTextView
import app.util2.getValueOrDefault

/**
 * Casts the incoming list to mutable maps of non-null values to match the base adapter's
 * constructor.
 */
class PaperSelectedQuestionsAdapter(data: MutableList<out Map<String, Any?>>) : BaseSelectedRcvAdapter(R.layout.item_paper_selected_questions_list_rcv, data as MutableList<MutableMap<String, Any>>) {

    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        // The base binding runs first, and this row's own fields are set after it.
        super.convert(holder, item)
        holder.getViewOrNull<HtmlTextView>(R.id.tv_question_name)?.apply { setHtml(item.getValueOrDefault("questionName", "")) }
        // An iden of 0, or a missing key, hides the parsing icon and removes its space.
        holder.setGone(R.id.iv_parsing, item.getValueOrDefault("iden", 0) == 0)
    }
}
