// Stand-in for ViewPagerLayoutManager (com.leochuan, not served by any registry reachable here): a scaling layout manager.
package com.leochuan

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * A one-row (or one-column) list whose items shrink and fade the farther they are from the
 * centre: the centre item is drawn at full size and [Builder.setMaxAlpha], an item one item-width
 * away at [Builder.setMinScale] and [Builder.setMinAlpha]. Items are [Builder] itemSpace pixels
 * apart, scrolling moves them [Builder.setMoveSpeed] times the finger's distance, and only the
 * [Builder.setMaxVisibleItemCount] items nearest the centre are shown.
 */
class ScaleLayoutManager(builder: Builder) :
    LinearLayoutManager(builder.context, builder.orientation, builder.reverseLayout) {

    private val itemSpace = builder.itemSpace
    private val minScale = builder.minScale
    private val maxAlpha = builder.maxAlpha
    private val minAlpha = builder.minAlpha
    private val maxVisibleItemCount = builder.maxVisibleItemCount

    /** Finger distance to item distance; the snap helper divides by it. */
    val moveSpeed = builder.moveSpeed

    private val spacing = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val half = itemSpace / 2
            if (orientation == RecyclerView.HORIZONTAL) outRect.set(half, 0, itemSpace - half, 0)
            else outRect.set(0, half, 0, itemSpace - half)
        }
    }

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        view.addItemDecoration(spacing)
    }

    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        view.removeItemDecoration(spacing)
        super.onDetachedFromWindow(view, recycler)
    }

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        applyTransforms()
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val moved = super.scrollHorizontallyBy((dx * moveSpeed).roundToInt(), recycler, state)
        applyTransforms()
        return (moved / moveSpeed).roundToInt()
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val moved = super.scrollVerticallyBy((dy * moveSpeed).roundToInt(), recycler, state)
        applyTransforms()
        return (moved / moveSpeed).roundToInt()
    }

    /** Adapter position of the item nearest the centre, or 0 when no item is laid out. */
    val currentPosition: Int
        get() = centreChild()?.let { getPosition(it) } ?: 0

    private fun centre(): Float =
        if (orientation == RecyclerView.HORIZONTAL) (paddingLeft + width - paddingRight) / 2f
        else (paddingTop + height - paddingBottom) / 2f

    private fun childCentre(child: View): Float =
        if (orientation == RecyclerView.HORIZONTAL) (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f
        else (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f

    private fun centreChild(): View? =
        (0 until childCount).mapNotNull { getChildAt(it) }.minByOrNull { abs(childCentre(it) - centre()) }

    /** Scales and fades each child by its distance from the centre; hides those past the visible count. */
    private fun applyTransforms() {
        val centreChild = centreChild() ?: return
        val centrePosition = getPosition(centreChild)
        val reach = maxVisibleItemCount / 2
        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: continue
            val size = if (orientation == RecyclerView.HORIZONTAL) getDecoratedMeasuredWidth(child) else getDecoratedMeasuredHeight(child)
            val fraction = if (size == 0) 1f else (abs(childCentre(child) - centre()) / size).coerceAtMost(1f)
            val scale = 1f - (1f - minScale) * fraction
            child.scaleX = scale
            child.scaleY = scale
            child.alpha = maxAlpha - (maxAlpha - minAlpha) * fraction
            child.visibility = if (abs(getPosition(child) - centrePosition) > reach) View.INVISIBLE else View.VISIBLE
        }
    }

    /**
     * Settings of a [ScaleLayoutManager]: [itemSpace] pixels between items, horizontal unless
     * told otherwise.
     */
    class Builder(internal val context: Context, internal val itemSpace: Int) {
        internal var orientation = RecyclerView.HORIZONTAL
        internal var reverseLayout = false
        internal var minScale = 0.8f
        internal var moveSpeed = 1f
        internal var maxAlpha = 1f
        internal var minAlpha = 1f
        internal var maxVisibleItemCount = Int.MAX_VALUE

        /** [RecyclerView.HORIZONTAL] (0) or [RecyclerView.VERTICAL] (1). */
        fun setOrientation(orientation: Int) = apply { this.orientation = orientation }

        fun setReverseLayout(reverseLayout: Boolean) = apply { this.reverseLayout = reverseLayout }

        /** Scale of an item one item-width from the centre. */
        fun setMinScale(minScale: Float) = apply { this.minScale = minScale }

        /** Item distance per finger distance. */
        fun setMoveSpeed(moveSpeed: Float) = apply { this.moveSpeed = moveSpeed }

        /** Alpha of the centre item (0 to 1). */
        fun setMaxAlpha(maxAlpha: Float) = apply { this.maxAlpha = maxAlpha.coerceIn(0f, 1f) }

        /** Alpha of an item one item-width from the centre (0 to 1). */
        fun setMinAlpha(minAlpha: Float) = apply { this.minAlpha = minAlpha.coerceIn(0f, 1f) }

        /** How many items around the centre are shown. */
        fun setMaxVisibleItemCount(maxVisibleItemCount: Int) = apply { this.maxVisibleItemCount = maxVisibleItemCount }

        fun build() = ScaleLayoutManager(this)
    }
}
