/*
 * Lists question names as HTML and shows the parsing icon only for rows whose "iden" value is
 * nonzero.
 */
package com.telriro.teacher.ui.makePaper.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import org.sufficientlysecure.htmltextview.HtmlTextView
import app.util2.getValueOrDefault

class PaperBookQuestionRcvAdapter(data: MutableList<Map<String, Any?>>) : BaseQuickAdapter<Map<String, Any?>, BaseViewHolder>(R.layout.item_paper_book_question_rcv, data) {

    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        holder.getViewOrNull<HtmlTextView>(R.id.tv_question_name)?.setHtml(item.getValueOrDefault("questionName", ""))
        // setGone with true takes the icon out of the layout, so rows with iden 0, or with no iden
        // key, leave no space for it.
        holder.setGone(R.id.iv_parsing, item.getValueOrDefault("iden", 0) == 0)
    }
}
