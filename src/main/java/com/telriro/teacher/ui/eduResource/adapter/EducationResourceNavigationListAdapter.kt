/*
 * Binds navigation entries, showing each map's "content" text and marking only the row whose
 * position equals selectedPosition as selected.
 */
package com.telriro.teacher.ui.eduResource.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import app.util2.getValueOrDefault

class EducationResourceNavigationListAdapter(data: MutableList<Map<String, Any?>>) :
    BaseQuickAdapter<Map<String, Any?>, BaseViewHolder>(R.layout.adapter_education_resources_navigation_list, data) {

    /**
     * -1 means no row is selected; setting it does not rebind rows by itself.
     */
    var selectedPosition = -1


    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        holder.setText(R.id.navigation_text_view, item.getValueOrDefault("content", ""))
        holder.getViewOrNull<View>(R.id.navigation_text_view)?.isSelected =
            selectedPosition == holder.absoluteAdapterPosition
    }
}
