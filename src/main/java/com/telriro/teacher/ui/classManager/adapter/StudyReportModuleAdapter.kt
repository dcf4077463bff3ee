/*
 * Shows each module map as a single text row holding its name. The list may be null and is passed
 * straight to BaseQuickAdapter.
 */
package com.telriro.teacher.ui.classManager.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import app.util2.getValueOrDefault

class StudyReportModuleAdapter(list: MutableList<Map<String, Any>>?) :
    BaseQuickAdapter<Map<String, Any>, BaseViewHolder>(R.layout.item_study_report_module, list) {

    override fun convert(holder: BaseViewHolder, item: Map<String, Any>) {
        // The name defaults to empty text.
        holder.setText(R.id.tvText, item.getValueOrDefault("name", ""))
    }
}
