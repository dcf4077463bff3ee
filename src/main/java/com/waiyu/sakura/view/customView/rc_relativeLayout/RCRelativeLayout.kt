/*
 * Clips all child drawing of a RelativeLayout to a rounded rectangle: the radius is read once at
 * construction, onSizeChanged rebuilds the clip path for each new size, and dispatchDraw applies
 * it around the children.
 */
package com.waiyu.sakura.view.customView.rc_relativeLayout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.telriro.teacher.R

/**
 * A RelativeLayout whose children are clipped to a rounded rectangle, corner radius from the
 * rc_radius attribute (0: square corners).
 */
class RCRelativeLayout(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    private val radius: Float
    private val clip = Path()

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.RCRelativeLayout)
        radius = ta.getDimension(R.styleable.RCRelativeLayout_rc_radius, 0f)
        ta.recycle()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        clip.reset()
        // With radius 0 the path is just the view's bounds.
        clip.addRoundRect(RectF(0f, 0f, w.toFloat(), h.toFloat()), radius, radius, Path.Direction.CW)
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The layout's own background is drawn before dispatchDraw, so only the children are
        // clipped.
        val save = canvas.save()
        canvas.clipPath(clip)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(save)
    }
}
