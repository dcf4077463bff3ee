// Stand-in for DraggableImageViewer (com.draggable.library, not served): an ImageView that shows
// its image fitted to the view and lets the user pinch-zoom (up to maximumScale), drag and
// double-tap it.
package com.draggable.library.core.photoview

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.ImageView

/**
 * The image is first fitted to the view (centred); the zoom runs from 1 (fitted) to
 * [maximumScale]. A single tap on the image goes to the [OnPhotoTapListener]; a tap beside it, or
 * any tap without such listener, to the view's OnClickListener.
 */
class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ImageView(context, attrs) {

    /** Largest zoom, relative to the fitted image. */
    var maximumScale: Float = 3f

    private var photoTapListener: OnPhotoTapListener? = null
    private val baseMatrix = Matrix()
    private val zoomMatrix = Matrix()
    private val drawMatrix = Matrix()

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val target = (currentScale() * detector.scaleFactor).coerceIn(1f, maximumScale)
            val factor = target / currentScale()
            zoomMatrix.postScale(factor, factor, detector.focusX, detector.focusY)
            applyMatrix()
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            zoomMatrix.postTranslate(-distanceX, -distanceY)
            applyMatrix()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            val target = if (currentScale() > 1f) 1f else minOf(2f, maximumScale)
            val factor = target / currentScale()
            zoomMatrix.postScale(factor, factor, e.x, e.y)
            applyMatrix()
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            val shown = displayRect()
            val listener = photoTapListener
            if (listener != null && shown != null && shown.contains(e.x, e.y)) {
                listener.onPhotoTap(this@PhotoView, (e.x - shown.left) / shown.width(), (e.y - shown.top) / shown.height())
            } else {
                performClick()
            }
            return true
        }
    })

    init {
        super.setScaleType(ScaleType.MATRIX)
    }

    /** Sets the listener for taps on the image. */
    fun setOnPhotoTapListener(listener: OnPhotoTapListener?) {
        photoTapListener = listener
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        resetMatrix()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        resetMatrix()
    }

    /** Fits the drawable into the view and drops any zoom. */
    private fun resetMatrix() {
        val d = drawable ?: return
        if (width == 0 || height == 0 || d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0) return
        baseMatrix.setRectToRect(
            RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            Matrix.ScaleToFit.CENTER
        )
        zoomMatrix.reset()
        applyMatrix()
    }

    private fun currentScale(): Float {
        val values = FloatArray(9)
        zoomMatrix.getValues(values)
        return values[Matrix.MSCALE_X]
    }

    /** Where the image is drawn, in view coordinates. */
    private fun displayRect(): RectF? {
        val d = drawable ?: return null
        val rect = RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
        drawMatrix.mapRect(rect)
        return rect
    }

    /** Keeps the zoomed image over the view (centred where it is smaller) and shows it. */
    private fun applyMatrix() {
        drawMatrix.set(baseMatrix)
        drawMatrix.postConcat(zoomMatrix)
        val shown = displayRect() ?: return
        val dx = when {
            shown.width() <= width -> (width - shown.width()) / 2 - shown.left
            shown.left > 0 -> -shown.left
            shown.right < width -> width - shown.right
            else -> 0f
        }
        val dy = when {
            shown.height() <= height -> (height - shown.height()) / 2 - shown.top
            shown.top > 0 -> -shown.top
            shown.bottom < height -> height - shown.bottom
            else -> 0f
        }
        zoomMatrix.postTranslate(dx, dy)
        drawMatrix.postTranslate(dx, dy)
        imageMatrix = drawMatrix
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (drawable == null) return super.onTouchEvent(event)
        // While zoomed in, a pager around the view must not take the drag.
        parent?.requestDisallowInterceptTouchEvent(currentScale() > 1f)
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        return true
    }
}
