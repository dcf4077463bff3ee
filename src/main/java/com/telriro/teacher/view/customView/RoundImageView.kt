/*
 * Clips everything the image view draws to a rounded rectangle the size of the view, rebuilding
 * the path on every draw so that a new size or radius shows on the next redraw.
 */
package com.telriro.teacher.view.customView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * 圆角图片：内容按 [radius]（像素）裁成圆角矩形
 */
class RoundImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    /**
     * 8 dp in pixels, for example 24 px at density 3; setting it does not call invalidate.
     */
    var radius: Float = 8f * context.resources.displayMetrics.density
    private val clipPath = Path()
    private val bounds = RectF()

    override fun onDraw(canvas: Canvas) {
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
        clipPath.reset()
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW)
        // save and restore keep the clip to this view's own drawing, so the canvas goes back to
        // its parent unchanged.
        canvas.save()
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        canvas.restore()
    }
}
