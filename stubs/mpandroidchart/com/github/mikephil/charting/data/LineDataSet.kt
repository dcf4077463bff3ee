// Stand-in for MPAndroidChart (com.github.mikephil.charting, published on JitPack only): a line's entries and style.
package com.github.mikephil.charting.data

import android.graphics.Color
import android.graphics.DashPathEffect
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.utils.Utils

/**
 * The entries of one line and how the chart draws them. Sizes given in dp are stored in pixels.
 */
class LineDataSet(yVals: List<Entry>?, override val label: String) : ILineDataSet {

    /** How the points are joined. */
    enum class Mode {
        LINEAR,
        STEPPED,
        CUBIC_BEZIER,
        HORIZONTAL_BEZIER,
    }

    /** The entries; setting them recomputes the bounds. */
    var values: List<Entry> = yVals ?: ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /** Line colours; the line is drawn with the first. */
    var colors: MutableList<Int> = mutableListOf(DEFAULT_COLOR)

    /** Circle colours, one per entry in turn. */
    var circleColors: MutableList<Int> = mutableListOf(DEFAULT_COLOR)

    /** How the points are joined. */
    var mode = Mode.LINEAR

    /** Line width in pixels; set in dp (0 to 10). */
    var lineWidth = Utils.convertDpToPixel(2.5f)
        set(value) {
            field = Utils.convertDpToPixel(value.coerceIn(0f, 10f))
        }

    /** Circle radius in pixels; set in dp, values below 1 are ignored. */
    var circleRadius = Utils.convertDpToPixel(8f)
        set(value) {
            if (value >= 1f) field = Utils.convertDpToPixel(value)
        }

    /** Radius of the circle's hole in pixels. */
    var circleHoleRadius = Utils.convertDpToPixel(4f)

    /** Colour of the circle's hole. */
    var circleHoleColor = Color.WHITE

    /** Size of the value labels in pixels; set in dp. */
    var valueTextSize = Utils.convertDpToPixel(17f)
        set(value) {
            field = Utils.convertDpToPixel(value)
        }

    /** Colour of the value labels. */
    var valueTextColor = Color.BLACK

    /** Width of the highlight lines in pixels; set in dp. */
    var highlightLineWidth = Utils.convertDpToPixel(0.5f)
        set(value) {
            field = Utils.convertDpToPixel(value)
        }

    /** Colour of the highlight lines. */
    var highLightColor = Color.rgb(255, 187, 115)

    /** Whether a tap may highlight a value of this set. */
    var isHighlightEnabled = true

    /** Colour of the area under the line, when it is filled. */
    var fillColor = DEFAULT_COLOR

    /** Alpha (0 to 255) of the filled area. */
    var fillAlpha = 85

    /** Dash pattern of the line, or null for a solid line. */
    var dashPathEffect: DashPathEffect? = null
        private set

    /** Dash pattern of the highlight lines, or null for solid lines. */
    var dashPathEffectHighlight: DashPathEffect? = null
        private set

    private var drawCircleHole = true
    private var drawValues = true
    private var drawFilled = false

    override val color: Int
        get() = colors.firstOrNull() ?: DEFAULT_COLOR

    override var xMin = Float.MAX_VALUE
        private set
    override var xMax = -Float.MAX_VALUE
        private set
    override var yMin = Float.MAX_VALUE
        private set
    override var yMax = -Float.MAX_VALUE
        private set

    override val entryCount: Int
        get() = values.size

    init {
        calcMinMax()
    }

    override fun getEntryForIndex(index: Int): Entry = values[index]

    override fun calcMinMax() {
        xMin = Float.MAX_VALUE
        xMax = -Float.MAX_VALUE
        yMin = Float.MAX_VALUE
        yMax = -Float.MAX_VALUE
        for (e in values) {
            xMin = minOf(xMin, e.x)
            xMax = maxOf(xMax, e.x)
            yMin = minOf(yMin, e.y)
            yMax = maxOf(yMax, e.y)
        }
    }

    /** Call after changing the entries in place. */
    fun notifyDataSetChanged() = calcMinMax()

    /** Draws the line dashed: [lineLength] on, [spaceLength] off, starting at [phase]. */
    fun enableDashedLine(lineLength: Float, spaceLength: Float, phase: Float) {
        dashPathEffect = DashPathEffect(floatArrayOf(lineLength, spaceLength), phase)
    }

    /** Draws the highlight lines dashed. */
    fun enableDashedHighlightLine(lineLength: Float, spaceLength: Float, phase: Float) {
        dashPathEffectHighlight = DashPathEffect(floatArrayOf(lineLength, spaceLength), phase)
    }

    /** Whether each circle gets a hole of [circleHoleColor]. */
    fun setDrawCircleHole(enabled: Boolean) {
        drawCircleHole = enabled
    }

    fun isDrawCircleHoleEnabled() = drawCircleHole

    /** Whether each entry's value is written above its point. */
    fun setDrawValues(enabled: Boolean) {
        drawValues = enabled
    }

    fun isDrawValuesEnabled() = drawValues

    /** Whether the area under the line is filled with [fillColor]. */
    fun setDrawFilled(filled: Boolean) {
        drawFilled = filled
    }

    fun isDrawFilledEnabled() = drawFilled

    private companion object {
        val DEFAULT_COLOR = Color.rgb(140, 234, 255)
    }
}
