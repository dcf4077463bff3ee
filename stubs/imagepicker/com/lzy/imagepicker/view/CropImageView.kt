// Stand-in for lzy ImagePicker (com.lzy.imagepicker): the crop view of the picker, with its frame
// Style.
package com.lzy.imagepicker.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.ImageView

/**
 * Shows a bitmap behind a crop frame of [focusWidth] x [focusHeight] pixels in the middle of the
 * view (a circle of the smaller side for [Style.CIRCLE]). The bitmap always covers the frame; it
 * can be dragged and pinch-zoomed. [getCropBitmap] cuts out what lies inside the frame.
 */
class CropImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ImageView(context, attrs) {

    /** Shape of the crop frame. */
    enum class Style { RECTANGLE, CIRCLE }

    var focusStyle: Style = Style.RECTANGLE
    var focusWidth: Int = 280
    var focusHeight: Int = 280

    private var bitmap: Bitmap? = null
    private val imageMatrixCopy = Matrix()
    private val overlayPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xAA000000.toInt() }
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 2f
    }
    private var lastX = 0f
    private var lastY = 0f
    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            imageMatrixCopy.postScale(detector.scaleFactor, detector.scaleFactor, detector.focusX, detector.focusY)
            keepFrameCovered()
            return true
        }
    })

    init {
        scaleType = ScaleType.MATRIX
    }

    /** Shows [bitmap] scaled so that it just covers the crop frame, centred on it. */
    fun setCropBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap
        setImageBitmap(bitmap)
        if (width > 0) fitToFrame()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        fitToFrame()
    }

    /** The frame rectangle in view coordinates. */
    private fun frame(): RectF {
        var fw = minOf(focusWidth, width).toFloat()
        var fh = minOf(focusHeight, height).toFloat()
        if (focusStyle == Style.CIRCLE) {
            fw = minOf(fw, fh)
            fh = fw
        }
        return RectF((width - fw) / 2, (height - fh) / 2, (width + fw) / 2, (height + fh) / 2)
    }

    private fun fitToFrame() {
        val bm = bitmap ?: return
        val frame = frame()
        val scale = maxOf(frame.width() / bm.width, frame.height() / bm.height)
        imageMatrixCopy.setScale(scale, scale)
        imageMatrixCopy.postTranslate(frame.centerX() - bm.width * scale / 2, frame.centerY() - bm.height * scale / 2)
        imageMatrix = imageMatrixCopy
        invalidate()
    }

    /** Scales up and moves the image so that no part of the frame is left uncovered. */
    private fun keepFrameCovered() {
        val bm = bitmap ?: return
        val frame = frame()
        val shown = RectF(0f, 0f, bm.width.toFloat(), bm.height.toFloat())
        imageMatrixCopy.mapRect(shown)
        val grow = maxOf(frame.width() / shown.width(), frame.height() / shown.height())
        if (grow > 1f) {
            imageMatrixCopy.postScale(grow, grow, frame.centerX(), frame.centerY())
            shown.set(0f, 0f, bm.width.toFloat(), bm.height.toFloat())
            imageMatrixCopy.mapRect(shown)
        }
        val dx = when {
            shown.left > frame.left -> frame.left - shown.left
            shown.right < frame.right -> frame.right - shown.right
            else -> 0f
        }
        val dy = when {
            shown.top > frame.top -> frame.top - shown.top
            shown.bottom < frame.bottom -> frame.bottom - shown.bottom
            else -> 0f
        }
        imageMatrixCopy.postTranslate(dx, dy)
        imageMatrix = imageMatrixCopy
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_UP -> {
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_MOVE -> if (event.pointerCount == 1 && !scaleDetector.isInProgress) {
                imageMatrixCopy.postTranslate(event.x - lastX, event.y - lastY)
                lastX = event.x
                lastY = event.y
                keepFrameCovered()
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val frame = frame()
        val hole = Path().apply {
            fillType = Path.FillType.EVEN_ODD
            addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
            if (focusStyle == Style.CIRCLE) {
                addCircle(frame.centerX(), frame.centerY(), frame.width() / 2, Path.Direction.CW)
            } else {
                addRect(frame, Path.Direction.CW)
            }
        }
        canvas.drawPath(hole, overlayPaint)
        if (focusStyle == Style.CIRCLE) {
            canvas.drawCircle(frame.centerX(), frame.centerY(), frame.width() / 2, borderPaint)
        } else {
            canvas.drawRect(frame, borderPaint)
        }
    }

    /**
     * Returns the part of the image inside the frame, scaled to [outputX] x [outputY]. With
     * [Style.CIRCLE] and [saveRectangle] false, the corners outside the circle are transparent.
     */
    fun getCropBitmap(outputX: Int, outputY: Int, saveRectangle: Boolean): Bitmap? {
        val bm = bitmap ?: return null
        val frame = frame()
        val matrix = Matrix(imageMatrixCopy)
        matrix.postTranslate(-frame.left, -frame.top)
        matrix.postScale(outputX / frame.width(), outputY / frame.height())
        val out = Bitmap.createBitmap(outputX, outputY, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        if (focusStyle == Style.CIRCLE && !saveRectangle) {
            val shader = BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            shader.setLocalMatrix(matrix)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.shader = shader }
            canvas.drawOval(RectF(0f, 0f, outputX.toFloat(), outputY.toFloat()), paint)
        } else {
            canvas.drawBitmap(bm, matrix, Paint(Paint.FILTER_BITMAP_FLAG))
        }
        return out
    }
}
