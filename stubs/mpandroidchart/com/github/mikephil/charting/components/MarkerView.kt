// Stand-in for MPAndroidChart (com.github.mikephil.charting, published on JitPack only): the view shown at a tapped value.
package com.github.mikephil.charting.components

import android.content.Context
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF

/**
 * A view, inflated from [layoutResource], that the chart draws at the value the user tapped.
 * Subclasses fill it in [refreshContent] and place it with [getOffset].
 */
open class MarkerView(context: Context, layoutResource: Int) : RelativeLayout(context) {

    private var chart: LineChart? = null

    init {
        LayoutInflater.from(context).inflate(layoutResource, this)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        measureAndLayout()
    }

    /** The chart this marker belongs to; it keeps the marker inside the chart's bounds. */
    fun setChartView(chart: LineChart?) {
        this.chart = chart
    }

    fun getChartView(): LineChart? = chart

    /** Where the marker's top left corner sits relative to the value's point. */
    open fun getOffset(): MPPointF = MPPointF()

    /** [getOffset], moved so that the marker stays inside the chart. */
    open fun getOffsetForDrawingAtPoint(posX: Float, posY: Float): MPPointF {
        val offset = getOffset()
        val result = MPPointF(offset.x, offset.y)
        val chart = chart ?: return result
        if (posX + result.x < 0) result.x = -posX
        else if (posX + width + result.x > chart.width) result.x = chart.width - posX - width
        if (posY + result.y < 0) result.y = -posY
        else if (posY + height + result.y > chart.height) result.y = chart.height - posY - height
        return result
    }

    /** Fills the marker for [e]; subclasses set their views and then call this to lay it out again. */
    open fun refreshContent(e: Entry?, highlight: Highlight?) {
        measureAndLayout()
    }

    /** Draws the marker on [canvas] at the point ([posX], [posY]). */
    open fun draw(canvas: Canvas, posX: Float, posY: Float) {
        val offset = getOffsetForDrawingAtPoint(posX, posY)
        val saved = canvas.save()
        canvas.translate(posX + offset.x, posY + offset.y)
        draw(canvas)
        canvas.restoreToCount(saved)
    }

    private fun measureAndLayout() {
        val spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        measure(spec, spec)
        layout(0, 0, measuredWidth, measuredHeight)
    }
}
