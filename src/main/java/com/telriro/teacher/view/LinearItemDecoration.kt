package com.telriro.teacher.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Even spacing for a LinearLayoutManager list: [spaceHeight] pixels between neighbouring items,
 * below them for a vertical list and to their right for a horizontal one. [showFirstDivider]
 * adds the same space before the first item, [showLastDivider] after the last one.
 */
class LinearItemDecoration(
    private val orientation: Int,
    private val spaceHeight: Int,
) : RecyclerView.ItemDecoration() {

    /** A vertical list with [spaceHeight] between items. */
    constructor(spaceHeight: Int) : this(RecyclerView.VERTICAL, spaceHeight)

    /** Space before the first item. */
    var showFirstDivider = false

    /** Space after the last item. */
    var showLastDivider = false

    /** Setter form of [showLastDivider]. */
    fun setDrawLastDivider(draw: Boolean) {
        showLastDivider = draw
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val count = parent.adapter?.itemCount ?: 0
        val before = if (position == 0 && showFirstDivider) spaceHeight else 0
        val after = if (position < count - 1 || showLastDivider) spaceHeight else 0
        if (orientation == RecyclerView.HORIZONTAL) {
            outRect.set(before, 0, after, 0)
        } else {
            outRect.set(0, before, 0, after)
        }
    }
}
