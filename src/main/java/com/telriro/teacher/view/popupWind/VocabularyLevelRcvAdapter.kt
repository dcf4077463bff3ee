/*
 * Binds lexicon-level maps into the same popup row layout as the status list and highlights the
 * row at selectedPosition. The row text is whatever ViewHolderUtils.bindHolder returns for the
 * holder, the item map and the keys lexiconName and 等级, cast to CharSequence.
 */
package com.telriro.teacher.view.popupWind

import android.view.View
import app.holder.ViewHolderUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R

/**
 * 词库分类
 */
class VocabularyLevelRcvAdapter(data: List<Map<String, Any>>) :
    BaseQuickAdapter<Map<String, Any>, BaseViewHolder>(R.layout.popup_com_status_rcv, data.toMutableList()) {
    /**
     * -1 matches no position, so no row is highlighted until a caller sets a position.
     */
    var selectedPosition = -1
    override fun convert(holder: BaseViewHolder, item: Map<String, Any>) {
        holder.setText(
            R.id.tv_content,
            ViewHolderUtils.bindHolder(
                holder,
                "holder",
                item,
                "item",
                item,
                "lexiconName",
                "等级"
            ) as CharSequence?
        )
        // Equal maps share the first matching index, so only that row can be highlighted.
        holder.getView<View>(R.id.tv_content).isSelected = getItemPosition(item) == selectedPosition
    }
}
