/*
 * Sums each gesture's horizontal and vertical finger travel inside onInterceptTouchEvent.
 * ACTION_DOWN clears the totals and each ACTION_MOVE adds to them, while every other action is
 * left to NestedScrollView.
 */
package com.telriro.teacher.view.customView

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView

/**
 * Does not intercept gestures that have moved more horizontally than vertically,
 * so horizontally scrolling children keep receiving them.
 */
class CustomNestedScrollView(context: Context, atr: AttributeSet?): NestedScrollView(context, atr) {

    var lastX: Float = 0.toFloat()

    var lastY: Float = 0.toFloat()

    var totalDeltaY: Float = 0.toFloat()

    var totalDeltaX: Float = 0.toFloat()

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when(ev.action) {
            MotionEvent.ACTION_DOWN -> {
                totalDeltaY = 0F
                totalDeltaX = 0F
                lastX = ev.x
                lastY = ev.y
            }

            MotionEvent.ACTION_MOVE ->{
                val curX = ev.x
                val curY = ev.y
                // Steps are added as absolute values, so back-and-forth motion still counts: x
                // moving +5 then -5 gives totalDeltaX 10, not 0.
                totalDeltaX += Math.abs(curX - lastX)
                totalDeltaY += Math.abs(curY - lastY)
                lastX = curX
                lastY = curY
                // A tie falls through to super, so vertical scrolling still wins when travel is
                // equal.
                if(totalDeltaX > totalDeltaY) {
                    return false
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }
}
