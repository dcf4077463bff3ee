/*
 * Base adapter for map-backed rows that can switch into a selection mode. Each row's check state
 * is stored under the "isCheck" key of the row map itself. Switching the mode, toggling one row or
 * setting all rows writes that key and then asks for a rebind. convert reads the key back to mark
 * the checkbox.
 */
package com.telriro.teacher.base.adapter

import android.view.View
import androidx.annotation.LayoutRes
import app.screen.ScreenUtils
import app.util2.getValueOrDefault
import app.util2.setViewWidth
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R

abstract class BaseSelectedRcvAdapter(
    @LayoutRes layoutResId: Int,
    data: List<Map<String, Any?>>,
    @JvmField var selectMode: Boolean = false
) :
    BaseQuickAdapter<Map<String, Any?>, BaseViewHolder>(layoutResId, data as MutableList<Map<String, Any?>>) {

    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        // The checkbox is hidden outside selection mode, and a row with no "isCheck" entry shows
        // as unchecked.
        holder.setGone(R.id.checkBox, !selectMode)
        holder.getViewOrNull<View>(R.id.checkBox)?.isSelected =
            item.getValueOrDefault("isCheck", false)

    }

    fun setSelectMode(selectMode: Boolean) {
        this.selectMode = selectMode
        if (selectMode) {
            // Entering selection mode clears every row's check, so earlier picks do not carry
            // over; leaving the mode keeps the stored checks.
            data.forEach { map -> (map as HashMap<String, Any>)["isCheck"] = false }
        }
        // The whole range is rebound so that every row's checkbox shows or hides to match the new
        // mode.
        notifyItemRangeChanged(0, itemCount)
    }

    /**
     * Toggles the check state of the item at the given position
     */
    open fun toggleItemSelected(position: Int) {
        // Taps outside selection mode do nothing, and a position at or past the data size is
        // ignored rather than throwing.
        if (!selectMode) return
        if (position < data.size) {
            val isCheck: Boolean =
                data[position].getValueOrDefault("isCheck", false)
            (data[position] as HashMap<String, Any>)["isCheck"] = !isCheck
            notifyItemChanged(position)
        }
    }


    /** Sets every item's check to [checked]; items must be HashMaps. */
    fun selectAll(checked: Boolean) {
        data.forEach { map -> (map as HashMap<String, Any>)["isCheck"] = checked }
        notifyItemRangeChanged(0, itemCount)
    }

    /** The same as [toggleItemSelected]. */
    fun toggleSelection(position: Int) = toggleItemSelected(position)

    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, position: Int) {
        val itemView: View? = viewHolder.getViewOrNull(R.id.itemlayout)
        // Each newly created row that has an itemlayout view is stretched to the full screen
        // width.
        itemView?.setViewWidth(ScreenUtils.getScreenWidth())
    }

}
