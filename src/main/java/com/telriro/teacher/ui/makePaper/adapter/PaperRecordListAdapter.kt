/*
 * Lists saved paper records with name, question count, creation time and an action label chosen
 * from the record's edit status.
 */
package com.telriro.teacher.ui.makePaper.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.view.customView.RTextView
import util.DateFormatter
import app.util2.getValueOrDefault

class PaperRecordListAdapter(data: MutableList<Map<String, Any?>>) : BaseQuickAdapter<Map<String, Any?>, BaseViewHolder>(R.layout.item_paper_record_list_rcv, data) {

    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        holder.setText(R.id.tv_paper_name, item.getValueOrDefault("paperName", ""))
        holder.setText(R.id.tv_question_count, item.getValueOrDefault("questionCount", "0") + "题")
        // createTime is read as a Long and formatted as yyyy/MM/dd HH:mm after the "创建时间：" prefix;
        // a missing value is passed as 0L.
        holder.setText(R.id.tv_time, "创建时间：" + DateFormatter.format(item.getValueOrDefault("createTime", 0L), "yyyy/MM/dd HH:mm"))
        holder.getViewOrNull<RTextView>(R.id.tv_continue)?.apply {
            item.getValueOrDefault("editStatis", 1).let {
                // Only an editStatis of 0 shows "继续出卷"; any other value, including the default 1
                // for a missing key, shows "导出Word".
                if (it == 0) {
                    setText("继续出卷")
                } else {
                    setText("导出Word")
                }
            }
        }
    }
}
