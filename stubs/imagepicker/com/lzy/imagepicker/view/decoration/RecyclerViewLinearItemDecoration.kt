// Stand-in for lzy ImagePicker (com.lzy.imagepicker): a divider line between the rows of a
// vertical RecyclerView.
package com.lzy.imagepicker.view.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves [lineHeight] pixels under every row but the last and fills them with a light grey line,
 * inset by [lineMargin] on the left and right.
 */
class RecyclerViewLinearItemDecoration : RecyclerView.ItemDecoration() {

    /** The screen the list is on. */
    var context: Context? = null

    /** Left and right inset of the line, in pixels. */
    var lineMargin: Int = 0

    /** Height of the line, in pixels. */
    var lineHeight: Int = 1

    private val paint = Paint().apply { color = Color.parseColor("#F5F6FA") }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val last = (parent.adapter?.itemCount ?: 0) - 1
        outRect.set(0, 0, 0, if (position in 0 until last) lineHeight else 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val last = (parent.adapter?.itemCount ?: 0) - 1
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position !in 0 until last) continue
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin
            c.drawRect(
                (parent.paddingLeft + lineMargin).toFloat(),
                top.toFloat(),
                (parent.width - parent.paddingRight - lineMargin).toFloat(),
                (top + lineHeight).toFloat(),
                paint
            )
        }
    }
}
