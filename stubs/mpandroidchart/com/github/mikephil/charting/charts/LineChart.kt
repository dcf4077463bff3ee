// Stand-in for MPAndroidChart (com.github.mikephil.charting, published on JitPack only): a line chart view.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewConfiguration
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.DefaultValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.Utils
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * A line chart: holds [data] and draws its line data sets on a Canvas, with the two y axes (values
 * from the left axis), the x axis, grid and limit lines, the legend and the description.
 *
 * Touch: a drag moves along x when more than [setVisibleXRangeMaximum] is there to see, a pinch
 * zooms along x (when x scaling is on), and a tap highlights the nearest value and shows the
 * marker there. Y scaling, pinch zoom of both axes, double-tap zoom, highlight on drag and
 * deceleration after a drag are settings this chart keeps but does not act on.
 */
class LineChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    val xAxis = XAxis()
    val axisLeft = YAxis(YAxis.AxisDependency.LEFT)
    val axisRight = YAxis(YAxis.AxisDependency.RIGHT)
    val legend = Legend()

    /** The text in the bottom right corner; null draws none. */
    var description: Description? = Description()

    /** The data the chart draws; setting it clears the highlight. */
    var data: LineData = LineData()
        set(value) {
            field = value
            highlight = null
            notifyDataSetChanged()
        }

    private var marker: MarkerView? = null
    private var highlight: Highlight? = null

    private var touchEnabled = true
    private var dragEnabled = true
    private var scaleXEnabled = true
    /**
     * Never read by this stub, so pinch gestures always scale x alone; in MPAndroidChart turning y
     * scaling on also lets gestures zoom the y axis.
     */
    private var scaleYEnabled = true
    /**
     * Stored but ignored here; in MPAndroidChart pinch zoom scales both axes together.
     */
    private var pinchZoom = false
    /**
     * Stored but ignored here, so a double tap does nothing; in MPAndroidChart a double tap zooms
     * in when this is on.
     */
    private var doubleTapToZoom = true
    /**
     * Stored but ignored here, where only a tap (ACTION_UP without drag or scale) highlights;
     * MPAndroidChart moves the highlight along while the finger drags.
     */
    private var highlightPerDrag = true
    /**
     * Stored but ignored here, as is the friction below: the view stops moving as soon as the
     * finger lifts, while MPAndroidChart keeps scrolling after a fling and slows it by this
     * coefficient.
     */
    private var dragDeceleration = true
    private var dragDecelerationFrictionCoef = 0.9f
    private var visibleXRangeMaximum = Float.MAX_VALUE

    /** Part of the x range on screen: its start and its length, in x values. */
    private var viewXMin = 0f
    private var zoomedRange = Float.MAX_VALUE

    private val content = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var lastX = 0f
    private var dragging = false
    private var scaling = false

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            if (!scaleXEnabled || content.width() <= 0f) return false
            scaling = true
            val focus = pxToX(detector.focusX)
            zoomedRange = (visibleRange() / detector.scaleFactor).coerceAtLeast(1f)
            val range = visibleRange()
            viewXMin = focus - (detector.focusX - content.left) / content.width() * range
            clampViewport()
            invalidate()
            return true
        }
    })

    fun setMarker(marker: MarkerView?) {
        this.marker = marker
    }

    fun getMarker(): MarkerView? = marker

    /** Whether the chart reacts to touch at all. */
    fun setTouchEnabled(enabled: Boolean) {
        touchEnabled = enabled
    }

    fun setDragEnabled(enabled: Boolean) {
        dragEnabled = enabled
    }

    /** Turns scaling on both axes on or off. */
    fun setScaleEnabled(enabled: Boolean) {
        scaleXEnabled = enabled
        scaleYEnabled = enabled
    }

    fun setScaleXEnabled(enabled: Boolean) {
        scaleXEnabled = enabled
    }

    fun setScaleYEnabled(enabled: Boolean) {
        scaleYEnabled = enabled
    }

    fun setPinchZoom(enabled: Boolean) {
        pinchZoom = enabled
    }

    fun setDoubleTapToZoomEnabled(enabled: Boolean) {
        doubleTapToZoom = enabled
    }

    fun setHighlightPerDragEnabled(enabled: Boolean) {
        highlightPerDrag = enabled
    }

    fun setDragDecelerationEnabled(enabled: Boolean) {
        dragDeceleration = enabled
    }

    /** Friction of the movement after a drag, 0 to 0.999. */
    fun setDragDecelerationFrictionCoef(coef: Float) {
        dragDecelerationFrictionCoef = coef.coerceIn(0f, 0.999f)
    }

    /** Shows at most [maxXRange] x values at once; the rest is reached by dragging. */
    fun setVisibleXRangeMaximum(maxXRange: Float) {
        visibleXRangeMaximum = maxXRange
        clampViewport()
    }

    /** Call after the data changed: recomputes the bounds and the axes' ranges. */
    fun notifyDataSetChanged() {
        data.calcMinMax()
        xAxis.calculate(data.xMin, data.xMax)
        axisLeft.calculate(data.yMin, data.yMax)
        // In this stub both y axes get the range of all data sets together; MPAndroidChart gives
        // each axis only the range of the data sets bound to it.
        axisRight.calculate(data.yMin, data.yMax)
        clampViewport()
    }

    private fun visibleRange(): Float = minOf(xAxis.axisRange, visibleXRangeMaximum, zoomedRange)

    private fun clampViewport() {
        val range = visibleRange()
        viewXMin = viewXMin.coerceIn(xAxis.axisMinimum, max(xAxis.axisMinimum, xAxis.axisMaximum - range))
    }

    private fun xToPx(x: Float): Float = content.left + (x - viewXMin) / visibleRange() * content.width()

    private fun pxToX(px: Float): Float = viewXMin + (px - content.left) / content.width() * visibleRange()

    /** Pixel row of the value [y] on [axis]; the data sets are drawn against the left axis. */
    private fun yToPx(y: Float, axis: YAxis = axisLeft): Float =
        content.bottom - (y - axis.axisMinimum) / axis.axisRange * content.height()

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!touchEnabled || data.getEntryCount() == 0) return false
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                lastX = event.x
                dragging = false
                scaling = false
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                if (dragEnabled && !scaling && event.pointerCount == 1) {
                    if (!dragging && abs(event.x - downX) > touchSlop) dragging = true
                    if (dragging && content.width() > 0f) {
                        viewXMin -= (event.x - lastX) / content.width() * visibleRange()
                        clampViewport()
                        invalidate()
                    }
                }
                lastX = event.x
            }
            MotionEvent.ACTION_UP -> {
                if (!dragging && !scaling) highlightNearest(event.x)
                parent?.requestDisallowInterceptTouchEvent(false)
            }
            MotionEvent.ACTION_CANCEL -> parent?.requestDisallowInterceptTouchEvent(false)
        }
        return true
    }

    /** Highlights the value nearest to [px] among the data sets that allow it; tapping it again clears it. */
    private fun highlightNearest(px: Float) {
        var best: Highlight? = null
        var bestDistance = Float.MAX_VALUE
        for ((index, set) in data.dataSets.withIndex()) {
            if (set !is LineDataSet || !set.isHighlightEnabled) continue
            for (e in set.values) {
                val distance = abs(xToPx(e.x) - px)
                if (distance < bestDistance) {
                    bestDistance = distance
                    best = Highlight(e.x, e.y, index)
                }
            }
        }
        val current = highlight
        val same = best != null && current != null && current.x == best.x && current.dataSetIndex == best.dataSetIndex
        highlight = if (same) null else best
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (data.getEntryCount() == 0) {
            textPaint.color = Color.rgb(247, 189, 51)
            textPaint.textSize = Utils.convertDpToPixel(12f)
            textPaint.textAlign = Paint.Align.CENTER
            canvas.drawText("No chart data available", width / 2f, height / 2f, textPaint)
            return
        }
        computeContent()
        clampViewport()

        drawYAxis(canvas, axisLeft)
        drawYAxis(canvas, axisRight)
        drawXAxis(canvas)
        drawLimitLines(canvas, true)

        val saved = canvas.save()
        canvas.clipRect(content.left, 0f, content.right, height.toFloat())
        val sets = data.dataSets.filterIsInstance<LineDataSet>()
        sets.forEach { drawDataSet(canvas, it) }
        drawHighlight(canvas)
        sets.forEach { drawValues(canvas, it) }
        canvas.restoreToCount(saved)

        drawLimitLines(canvas, false)
        drawLegend(canvas)
        drawDescription(canvas)
        drawMarker(canvas)
    }

    /** Leaves room around the plotting area for the axis labels and the legend. */
    private fun computeContent() {
        val pad = Utils.convertDpToPixel(8f)
        textPaint.textSize = xAxis.textSize
        val labelHeight = textPaint.fontSpacing
        var left = pad
        var right = pad
        var top = pad
        var bottom = pad
        if (axisLeft.isEnabled) left += yLabelWidth(axisLeft)
        if (axisRight.isEnabled) right += yLabelWidth(axisRight)
        if (xAxis.isEnabled) {
            val angle = Math.toRadians(xAxis.labelRotationAngle.toDouble())
            val rotated = (labelHeight * abs(cos(angle)) + labelHeight * 2 * abs(sin(angle))).toFloat()
            when (xAxis.position) {
                XAxis.XAxisPosition.TOP -> top += rotated
                XAxis.XAxisPosition.BOTTOM -> bottom += rotated
                XAxis.XAxisPosition.BOTH_SIDED -> {
                    top += rotated
                    bottom += rotated
                }
                else -> Unit
            }
        }
        if (legend.isEnabled) bottom += legend.textSize * 2
        content.set(left, top, width - right, height - bottom)
    }

    private fun yLabelWidth(axis: YAxis): Float {
        textPaint.textSize = axis.textSize
        val formatter = axis.getValueFormatter()
        return axis.labelValues().maxOfOrNull { textPaint.measureText(formatter.getAxisLabel(it, axis)) }?.plus(Utils.convertDpToPixel(4f)) ?: 0f
    }

    private fun gridPaint(axis: AxisBase) {
        paint.style = Paint.Style.STROKE
        paint.color = axis.gridColor
        paint.strokeWidth = axis.gridLineWidth
        paint.pathEffect = axis.gridDashPathEffect
    }

    private fun drawYAxis(canvas: Canvas, axis: YAxis) {
        if (!axis.isEnabled) return
        val isLeft = axis.axisDependency == YAxis.AxisDependency.LEFT
        val values = axis.labelValues()
        if (axis.isDrawGridLinesEnabled()) {
            gridPaint(axis)
            for (v in values) {
                val y = yToPx(v, axis)
                path.reset()
                path.moveTo(content.left, y)
                path.lineTo(content.right, y)
                canvas.drawPath(path, paint)
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            gridPaint(axis)
            paint.pathEffect = null
            val x = if (isLeft) content.left else content.right
            canvas.drawLine(x, content.top, x, content.bottom, paint)
        }
        textPaint.textSize = axis.textSize
        textPaint.color = axis.textColor
        textPaint.textAlign = if (isLeft) Paint.Align.RIGHT else Paint.Align.LEFT
        val x = if (isLeft) content.left - Utils.convertDpToPixel(4f) else content.right + Utils.convertDpToPixel(4f)
        val formatter = axis.getValueFormatter()
        for (v in values) {
            canvas.drawText(formatter.getAxisLabel(v, axis), x, yToPx(v, axis) + textPaint.textSize / 3f, textPaint)
        }
    }

    private fun drawXAxis(canvas: Canvas) {
        if (!xAxis.isEnabled) return
        val range = visibleRange()
        val values = xAxis.labelValues(viewXMin, viewXMin + range, 1f)
        if (xAxis.isDrawGridLinesEnabled()) {
            gridPaint(xAxis)
            for (v in values) {
                val x = xToPx(v)
                path.reset()
                path.moveTo(x, content.top)
                path.lineTo(x, content.bottom)
                canvas.drawPath(path, paint)
            }
        }
        val position = xAxis.position
        val atTop = position == XAxis.XAxisPosition.TOP || position == XAxis.XAxisPosition.TOP_INSIDE ||
            position == XAxis.XAxisPosition.BOTH_SIDED
        val atBottom = position == XAxis.XAxisPosition.BOTTOM || position == XAxis.XAxisPosition.BOTTOM_INSIDE ||
            position == XAxis.XAxisPosition.BOTH_SIDED
        if (xAxis.isDrawAxisLineEnabled()) {
            gridPaint(xAxis)
            paint.pathEffect = null
            if (atTop) canvas.drawLine(content.left, content.top, content.right, content.top, paint)
            if (atBottom) canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint)
        }
        textPaint.textSize = xAxis.textSize
        textPaint.color = xAxis.textColor
        textPaint.textAlign = Paint.Align.CENTER
        val formatter = xAxis.getValueFormatter()
        val gap = Utils.convertDpToPixel(4f)
        val inside = position == XAxis.XAxisPosition.TOP_INSIDE || position == XAxis.XAxisPosition.BOTTOM_INSIDE
        val lines = ArrayList<Float>()
        if (atTop) lines.add(if (inside) content.top + gap + textPaint.textSize else content.top - gap)
        if (atBottom) lines.add(if (inside) content.bottom - gap else content.bottom + gap + textPaint.textSize)
        values.forEachIndexed { index, v ->
            val label = formatter.getAxisLabel(v, xAxis)
            if (label.isEmpty()) return@forEachIndexed
            var x = xToPx(v)
            if (xAxis.isAvoidFirstLastClippingEnabled()) {
                val half = textPaint.measureText(label) / 2f
                if (index == 0) x = max(x, half)
                if (index == values.lastIndex) x = min(x, width - half)
            }
            for (y in lines) {
                val saved = canvas.save()
                canvas.rotate(xAxis.labelRotationAngle, x, y)
                canvas.drawText(label, x, y, textPaint)
                canvas.restoreToCount(saved)
            }
        }
    }

    private fun drawLimitLines(canvas: Canvas, behindData: Boolean) {
        for (axis in listOf(axisLeft, axisRight)) {
            if (!axis.isEnabled || axis.isDrawLimitLinesBehindDataEnabled() != behindData) continue
            for (line in axis.limitLines) {
                val y = yToPx(line.limit, axis)
                paint.style = Paint.Style.STROKE
                paint.pathEffect = null
                paint.color = line.lineColor
                paint.strokeWidth = line.lineWidth
                canvas.drawLine(content.left, y, content.right, y, paint)
                if (line.label.isNotEmpty()) {
                    textPaint.textSize = axis.textSize
                    textPaint.color = line.lineColor
                    textPaint.textAlign = Paint.Align.RIGHT
                    canvas.drawText(line.label, content.right, y - line.lineWidth - Utils.convertDpToPixel(2f), textPaint)
                }
            }
        }
    }

    private fun drawDataSet(canvas: Canvas, set: LineDataSet) {
        val entries = set.values
        if (entries.isEmpty()) return
        path.reset()
        linePath(set, entries)
        if (set.isDrawFilledEnabled() && entries.size > 1) {
            val fill = Path(path)
            fill.lineTo(xToPx(entries.last().x), content.bottom)
            fill.lineTo(xToPx(entries.first().x), content.bottom)
            fill.close()
            paint.style = Paint.Style.FILL
            paint.pathEffect = null
            paint.color = set.fillColor
            paint.alpha = set.fillAlpha
            canvas.drawPath(fill, paint)
        }
        paint.style = Paint.Style.STROKE
        paint.color = set.color
        paint.strokeWidth = set.lineWidth
        paint.pathEffect = set.dashPathEffect
        canvas.drawPath(path, paint)

        paint.style = Paint.Style.FILL
        paint.pathEffect = null
        entries.forEachIndexed { index, e ->
            val x = xToPx(e.x)
            val y = yToPx(e.y)
            val colors = set.circleColors
            paint.color = if (colors.isEmpty()) set.color else colors[index % colors.size]
            canvas.drawCircle(x, y, set.circleRadius, paint)
            if (set.isDrawCircleHoleEnabled()) {
                paint.color = set.circleHoleColor
                canvas.drawCircle(x, y, min(set.circleHoleRadius, set.circleRadius / 2f), paint)
            }
        }
    }

    /** Builds the line through [entries] into [path] in the set's mode. */
    private fun linePath(set: LineDataSet, entries: List<Entry>) {
        val first = entries[0]
        path.moveTo(xToPx(first.x), yToPx(first.y))
        for (i in 1 until entries.size) {
            val prev = entries[i - 1]
            val cur = entries[i]
            val px = xToPx(prev.x)
            val py = yToPx(prev.y)
            val cx = xToPx(cur.x)
            val cy = yToPx(cur.y)
            when (set.mode) {
                LineDataSet.Mode.LINEAR -> path.lineTo(cx, cy)
                LineDataSet.Mode.STEPPED -> {
                    path.lineTo(cx, py)
                    path.lineTo(cx, cy)
                }
                LineDataSet.Mode.HORIZONTAL_BEZIER -> {
                    val mid = (px + cx) / 2f
                    path.cubicTo(mid, py, mid, cy, cx, cy)
                }
                LineDataSet.Mode.CUBIC_BEZIER -> {
                    val before = entries[max(i - 2, 0)]
                    val next = entries[min(i + 1, entries.lastIndex)]
                    // Fixed here at 0.2; MPAndroidChart takes the data set's cubic intensity
                    // instead, which is 0.2 unless changed.
                    val intensity = 0.2f
                    path.cubicTo(
                        px + (cx - xToPx(before.x)) * intensity, py + (cy - yToPx(before.y)) * intensity,
                        cx - (xToPx(next.x) - px) * intensity, cy - (yToPx(next.y) - py) * intensity,
                        cx, cy,
                    )
                }
            }
        }
    }

    private fun drawValues(canvas: Canvas, set: LineDataSet) {
        if (!set.isDrawValuesEnabled()) return
        // This stub always shows values with one decimal digit; MPAndroidChart uses the data set's
        // value formatter, or a default one whose digits depend on the data.
        val formatter = DefaultValueFormatter(1)
        textPaint.textSize = set.valueTextSize
        textPaint.color = set.valueTextColor
        textPaint.textAlign = Paint.Align.CENTER
        // This stub writes a label for every entry; MPAndroidChart stops drawing value labels once
        // more entries are visible than the chart's max visible count, which is 100 by default.
        for (e in set.values) {
            val y = yToPx(e.y) - set.circleRadius - Utils.convertDpToPixel(3f)
            canvas.drawText(formatter.getFormattedValue(e.y), xToPx(e.x), y, textPaint)
        }
    }

    private fun highlightedEntry(): Pair<LineDataSet, Entry>? {
        val h = highlight ?: return null
        val set = data.getDataSetByIndex(h.dataSetIndex) as? LineDataSet ?: return null
        val entry = set.values.firstOrNull { it.x == h.x } ?: return null
        return set to entry
    }

    private fun drawHighlight(canvas: Canvas) {
        val (set, entry) = highlightedEntry() ?: return
        if (!set.isHighlightEnabled) return
        paint.style = Paint.Style.STROKE
        paint.color = set.highLightColor
        paint.strokeWidth = set.highlightLineWidth
        paint.pathEffect = set.dashPathEffectHighlight
        val x = xToPx(entry.x)
        val y = yToPx(entry.y)
        path.reset()
        path.moveTo(x, content.top)
        path.lineTo(x, content.bottom)
        path.moveTo(content.left, y)
        path.lineTo(content.right, y)
        canvas.drawPath(path, paint)
    }

    private fun drawMarker(canvas: Canvas) {
        val marker = marker ?: return
        val h = highlight ?: return
        val (_, entry) = highlightedEntry() ?: return
        val x = xToPx(entry.x)
        if (x < content.left || x > content.right) return
        marker.refreshContent(entry, h)
        marker.draw(canvas, x, yToPx(entry.y))
    }

    private fun drawLegend(canvas: Canvas) {
        if (!legend.isEnabled) return
        textPaint.textSize = legend.textSize
        textPaint.color = legend.textColor
        textPaint.textAlign = Paint.Align.LEFT
        paint.style = Paint.Style.FILL
        paint.pathEffect = null
        val square = legend.textSize
        val y = height - legend.textSize
        var x = Utils.convertDpToPixel(8f)
        for (set in data.dataSets) {
            paint.color = set.color
            canvas.drawRect(x, y - square, x + square, y, paint)
            x += square + Utils.convertDpToPixel(4f)
            canvas.drawText(set.label, x, y, textPaint)
            x += textPaint.measureText(set.label) + Utils.convertDpToPixel(12f)
        }
    }

    private fun drawDescription(canvas: Canvas) {
        val description = description ?: return
        if (!description.isEnabled || description.text.isEmpty()) return
        textPaint.textSize = description.textSize
        textPaint.color = description.textColor
        textPaint.textAlign = Paint.Align.RIGHT
        canvas.drawText(description.text, width - Utils.convertDpToPixel(8f), height - Utils.convertDpToPixel(8f), textPaint)
    }
}
