/*
 * Binds each paper type's "name" into a single text view; a row without that key shows an empty
 * label rather than failing.
 */
package com.telriro.teacher.ui.makePaper.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import app.util2.getValueOrDefault

class PaperBookTypeAdapter(data: MutableList<Map<String, Any?>>) : BaseQuickAdapter<Map<String, Any?>, BaseViewHolder>(R.layout.item_paper_book_type_rcv, data) {

    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        holder.setText(R.id.tv_type_name, item.getValueOrDefault("name", ""))
    }
}
