/*
 * Shows one row per record map: the word and its lexicon name as text, plus a status label and
 * selection state chosen from the map's wordStatus code.
 */
package com.telriro.teacher.ui.vocabulary.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import app.util2.getValueOrDefault

class VocabularyVoiceRecordListAdapter(data: MutableList<MutableMap<String, Any?>>) :
    BaseQuickAdapter<Map<String, Any?>, BaseViewHolder>(R.layout.item_vocabulary_voice_record_list, data as MutableList<Map<String, Any?>>) {
    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        holder.setText(R.id.tv_label, item.getValueOrDefault("word", ""))
        holder.setText(R.id.tv_from, item.getValueOrDefault("lexiconName", ""))
        holder.getView<TextView>(R.id.tv_status).let { tvStatus ->
            val wordStatus = item.getValueOrDefault("wordStatus", 0).toInt()
            // Codes 0 and 2 set the label selected and code 1 unselected; any other code changes
            // neither the text nor the selection.
            when (wordStatus) {
                0 -> {
                    tvStatus.text = "已发布"
                    tvStatus.isSelected = true
                }
                1 -> {
                    tvStatus.text = "未录制"
                    tvStatus.isSelected = false
                }
                2 -> {
                    tvStatus.text = "已录制"
                    tvStatus.isSelected = true
                }
            }
        }
    }
}
