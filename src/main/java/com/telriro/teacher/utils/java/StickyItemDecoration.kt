package com.telriro.teacher.utils.java

import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the header row of the section on screen pinned to the top of the list; the next header
 * pushes it up as it arrives.
 *
 * @param stickyType the item view type of the header rows
 */
class StickyItemDecoration(private val stickyType: Int) : RecyclerView.ItemDecoration() {

    private var holder: RecyclerView.ViewHolder? = null
    private var boundPosition = RecyclerView.NO_POSITION

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter ?: return
        val first = parent.getChildAt(0) ?: return
        val firstPosition = parent.getChildAdapterPosition(first)
        if (firstPosition == RecyclerView.NO_POSITION) return
        // The header of the section that holds the first visible row.
        var headerPosition = firstPosition
        while (headerPosition >= 0 && adapter.getItemViewType(headerPosition) != stickyType) {
            headerPosition--
        }
        if (headerPosition < 0) return
        val header = headerView(parent, adapter, headerPosition)
        // The next header on screen pushes the pinned one up.
        var offset = 0
        for (i in 1 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position != RecyclerView.NO_POSITION && adapter.getItemViewType(position) == stickyType) {
                if (child.top < header.height) offset = child.top - header.height
                break
            }
        }
        c.save()
        c.translate(0f, offset.toFloat())
        header.draw(c)
        c.restore()
    }

    /** One view holder is kept for the pinned header and bound again when the section changes. */
    @Suppress("UNCHECKED_CAST")
    private fun headerView(
        parent: RecyclerView,
        adapter: RecyclerView.Adapter<*>,
        position: Int
    ): View {
        val typed = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val current = holder ?: typed.createViewHolder(parent, stickyType).also { holder = it }
        if (boundPosition != position) {
            typed.onBindViewHolder(current, position)
            boundPosition = position
            val view = current.itemView
            val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
            val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            view.measure(widthSpec, heightSpec)
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        }
        return current.itemView
    }
}
