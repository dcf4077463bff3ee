/*
 * Shows test-type tiles, each with a title, an icon resource, an optional small tip and a
 * background color parsed from a hex string. Tile size is set once per created holder from the
 * screen width, while convert only binds each item's data.
 */
package com.telriro.teacher.ui.makePaper.adapter

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.view.customView.RTextView
import util.ScreenUtils
import app.util2.getValueOrDefault
import app.util2.setViewHeight
import app.util2.setViewWidth
import app.util2.setVisible

class JLPTTypeSelectRcvAdapter(data: List<Map<String, Any?>>) : BaseQuickAdapter<Map<String, Any?>, BaseViewHolder>(R.layout.item_jlpt_type_select_rcv, data as MutableList<Map<String, Any?>>) {

    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        holder.setText(R.id.tv_title, item.getValueOrDefault("title", ""))
        // "icon" must hold an Int resource id; the cast throws if the key is missing or holds
        // another type.
        holder.setImageResource(R.id.iv_icon, item["icon"] as Int)
        holder.getViewOrNull<TextView>(R.id.tv_tip)?.apply {
            val tip = item.getValueOrDefault("smallTitle", "")
            // An empty or missing "smallTitle" hides the tip view, so a recycled holder does not
            // keep an earlier row's tip.
            if (tip.isEmpty()) {
                this.setVisible(false)
            } else {
                text = tip
                setVisible(true)
            }
        }
        holder.getViewOrNull<RTextView>(R.id.tv_color_bg)?.apply {
            // Without a "color" key the tile uses #FFE0EE; Color.parseColor throws
            // IllegalArgumentException on a malformed string.
            item.getValueOrDefault("color", "#FFE0EE").let { setBackgroundColorNormal(Color.parseColor(it)) }
        }
    }

    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        //按比例设置条目高度和图标宽度
        viewHolder.itemView.apply {
            // Takes 33.23% of the screen width minus two base margins: a 1080px screen with a 40px
            // margin gives (1080 - 80) * 0.3323 = 332px, used for both the item height and the
            // icon width.
            val width = ((ScreenUtils.getScreenWidth() - this@JLPTTypeSelectRcvAdapter.context.resources.getDimensionPixelSize(R.dimen.base_margin) * 2) * 0.3323f).toInt()
            setViewHeight(width)
            findViewById<ImageView>(R.id.iv_icon)?.setViewWidth(width)
        }
    }
}
