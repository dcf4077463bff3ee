/*
 * Adjusts how an AppBarLayout reacts to nested flings. onNestedPreScroll records the direction of
 * the latest scroll in scrollDown, and onNestedFling later reads it to correct the sign of the
 * fling velocity, so a pre-scroll must come before the fling for the flag to mean anything. For
 * upward flings it looks for a RecyclerView under the target, marks the fling consumed when that
 * list has scrolled past its first few items, and then hands everything to the base behavior.
 */
package com.telriro.teacher.base.listener

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout

class FlingBehavior: AppBarLayout.Behavior {

    constructor() : super()

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)


    /**
     * Set on every onNestedPreScroll to whether dy was positive, and read by onNestedFling.
     */
    var scrollDown = false;


    override fun onNestedFling(
        coordinatorLayout: CoordinatorLayout,
        child: AppBarLayout, target: View, velocityX: Float, velocityY: Float, consumed: Boolean
    ): Boolean {
        var target = target
        var consumed = consumed
        var velocityY = velocityY
        // Negates the velocity when its sign disagrees with the last pre-scroll direction, e.g.
        // velocityY 800 with scrollDown false becomes -800.
        velocityY = if ((velocityY > 0 && !scrollDown || velocityY < 0 && scrollDown)) {
            velocityY * -1
        } else velocityY

        if (target !is RecyclerView && velocityY < 0) {
            // Fall back to the original target when no nested RecyclerView is found
            target = findRecyclerView(target as ViewGroup) ?: target
        }
        if (target is RecyclerView && velocityY < 0) {
            // Uses the adapter position of the first attached child: 4 or more sets consumed to
            // true, and 0 to 3 sets it to false.
            consumed = target.getChildAdapterPosition(target.getChildAt(0)) > 3
        }
        return super.onNestedFling(
            coordinatorLayout,
            child,
            target,
            velocityX,
            velocityY,
            consumed
        )
    }

    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout,
        child: AppBarLayout, target: View, dx: Int, dy: Int, consumed: IntArray
    ) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed)
        scrollDown = dy > 0
    }

    /**
     * Depth-first search that returns the first direct RecyclerView child, or else recurses into
     * the first ViewGroup child it meets and returns that result, giving null if neither is found.
     */
    fun findRecyclerView(vg: ViewGroup): RecyclerView? {
        val childCount = vg.childCount
        for (i in 0 until childCount) {
            val child = vg.getChildAt(i)
            if (child is RecyclerView) {
                return child
            } else if (child is ViewGroup) {
                return findRecyclerView(child)
            }
        }
        return null
    }

}
