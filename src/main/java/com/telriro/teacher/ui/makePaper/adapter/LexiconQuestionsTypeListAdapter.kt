/*
 * Lists question-type entries by paper name and question count, and marks the chosen entry through
 * the selected state of the cl_all view.
 */
package com.telriro.teacher.ui.makePaper.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.view.customView.RTextView
import app.util2.getValueOrDefault

class LexiconQuestionsTypeListAdapter(list: MutableList<Map<String, Any?>>, var selectedIndex: Int) : BaseQuickAdapter<Map<String, Any?>, BaseViewHolder>(R.layout.item_lexicon_questions_type_list_rcv, list) {

    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        holder.setText(R.id.tv_name, item.getValueOrDefault("paperName", ""))
        holder.getViewOrNull<RTextView>(R.id.tv_count)?.apply {
            setText(item.getValueOrDefault("questionCount", "0") + "题")
        }
    }

    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        viewHolder.getViewOrNull<View>(R.id.cl_all)?.apply {
            // Set only when a holder is created, not on rebind: each holder created while
            // selectedIndex is 0 starts selected, whatever position it later shows.
            isSelected = selectedIndex == 0
        }
    }
}
