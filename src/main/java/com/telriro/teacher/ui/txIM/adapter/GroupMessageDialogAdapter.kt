/*
 * Puts each map's "content" string, or an empty string when absent, into the single text view of
 * its row; the backing list may be passed as null.
 */
package com.telriro.teacher.ui.txIM.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.util2.getValueOrDefault

class GroupMessageDialogAdapter(list: MutableList<Map<String, Any>>?) :
        BaseQuickAdapter<Map<String, Any>, BaseViewHolder>(2131493204, list) {

    override fun convert(holder: BaseViewHolder, item: Map<String, Any>) {
        holder.setText(2131297607, item.getValueOrDefault("content", ""))
    }
}
