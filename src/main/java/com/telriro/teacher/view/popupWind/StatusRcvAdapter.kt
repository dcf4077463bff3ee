/*
 * Binds status strings into popup rows and marks the row whose position equals selectedPosition as
 * selected.
 */
package com.telriro.teacher.view.popupWind

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R

/**
 * 状态弹窗
 */
class StatusRcvAdapter(
    data: List<String>
) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.popup_com_status_rcv, data.toMutableList()) {

    /**
     * Starts at 1, so the second row is highlighted until a caller changes this and refreshes the
     * rows.
     */
    var selectedPosition = 1

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_content, item)
        holder.getView<View>(R.id.tv_content).apply {
            // Position is found by equality, so a repeated string takes its first occurrence's
            // index.
            isSelected = getItemPosition(item) == selectedPosition
        }
    }
}
