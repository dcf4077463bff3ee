// Stand-in for MPAndroidChart (com.github.mikephil.charting, published on JitPack only): what both axes share.
package com.github.mikephil.charting.components

import android.graphics.Color
import android.graphics.DashPathEffect
import com.github.mikephil.charting.formatter.DefaultValueFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.pow

/**
 * An axis: its range (from the data, or fixed by the caller), its labels, grid lines and limit
 * lines.
 */
abstract class AxisBase : ComponentBase() {

    private var drawGridLines = true
    private var drawAxisLine = true
    private var drawLimitLinesBehindData = false
    private var forceLabels = false
    private var valueFormatter: ValueFormatter? = null
    private var min = 0f
    private var max = 0f

    /** Whether [axisMinimum] / [axisMaximum] were fixed by the caller rather than taken from the data. */
    var isAxisMinCustom = false
        private set
    var isAxisMaxCustom = false
        private set

    /** Colour and width (pixels) of the grid lines and the axis line. */
    var gridColor = Color.GRAY
    var gridLineWidth = 1f

    /** Dash pattern of the grid lines, or null for solid lines. */
    var gridDashPathEffect: DashPathEffect? = null
        private set

    /** Lines drawn across the chart at fixed values. */
    val limitLines: MutableList<LimitLine> = ArrayList()

    /** How many labels the axis shows at most (2 to 25); setting it turns forced counts off. */
    var labelCount = 6
        set(value) {
            field = value.coerceIn(2, 25)
            forceLabels = false
        }

    /** Lowest value of the axis; setting it fixes it. */
    var axisMinimum: Float
        get() = min
        set(value) {
            isAxisMinCustom = true
            min = value
        }

    /** Highest value of the axis; setting it fixes it. */
    var axisMaximum: Float
        get() = max
        set(value) {
            isAxisMaxCustom = true
            max = value
        }

    /** Length of the axis in values. */
    val axisRange: Float
        get() = abs(max - min)

    /** Sets [labelCount]; with [force] exactly that many labels are spread evenly over the range. */
    fun setLabelCount(count: Int, force: Boolean) {
        labelCount = count
        forceLabels = force
    }

    fun isForceLabelsEnabled() = forceLabels

    fun setDrawGridLines(enabled: Boolean) {
        drawGridLines = enabled
    }

    fun isDrawGridLinesEnabled() = drawGridLines

    fun setDrawAxisLine(enabled: Boolean) {
        drawAxisLine = enabled
    }

    fun isDrawAxisLineEnabled() = drawAxisLine

    /** Whether limit lines are drawn under the data rather than over it. */
    fun setDrawLimitLinesBehindData(enabled: Boolean) {
        drawLimitLinesBehindData = enabled
    }

    fun isDrawLimitLinesBehindDataEnabled() = drawLimitLinesBehindData

    /** Draws the grid lines dashed: [lineLength] on, [spaceLength] off, starting at [phase]. */
    fun enableGridDashedLine(lineLength: Float, spaceLength: Float, phase: Float) {
        gridDashPathEffect = DashPathEffect(floatArrayOf(lineLength, spaceLength), phase)
    }

    /** Sets the label formatter; null restores the number formatter. */
    fun setValueFormatter(formatter: ValueFormatter?) {
        valueFormatter = formatter
    }

    /** The label formatter; a number formatter when none was set. */
    fun getValueFormatter(): ValueFormatter =
        valueFormatter ?: DefaultValueFormatter(digitsFor(labelInterval()))

    /**
     * Takes the range from the data, [dataMin] to [dataMax], for the ends the caller has not fixed;
     * [spaceMin] and [spaceMax] are added below and above. An empty range is widened by 1 each way.
     */
    open fun calculate(dataMin: Float, dataMax: Float, spaceMin: Float = 0f, spaceMax: Float = 0f) {
        if (!isAxisMinCustom) min = dataMin - spaceMin
        if (!isAxisMaxCustom) max = dataMax + spaceMax
        if (max - min == 0f) {
            max += 1f
            min -= 1f
        }
    }

    /**
     * The values that get a label between [from] and [to]: [labelCount] evenly spread values when
     * forced, otherwise multiples of a round step (1, 2, 5 times a power of ten), no finer than
     * [minStep].
     */
    fun labelValues(from: Float = min, to: Float = max, minStep: Float = 0f): List<Float> {
        if (to <= from) return listOf(from)
        if (forceLabels) {
            val step = (to - from) / (labelCount - 1)
            return List(labelCount) { from + it * step }
        }
        val step = max(labelInterval(from, to), minStep)
        val values = ArrayList<Float>()
        var v = ceil(from / step) * step
        while (v <= to + step * 1e-4f) {
            values.add(v)
            v += step
        }
        return values
    }

    private fun labelInterval(from: Float = min, to: Float = max): Float {
        val raw = (to - from) / labelCount
        if (raw <= 0f) return 1f
        val magnitude = 10.0.pow(floor(log10(raw.toDouble()))).toFloat()
        val scaled = raw / magnitude
        val nice = when {
            scaled > 5f -> 10f
            scaled > 2f -> 5f
            scaled > 1f -> 2f
            else -> 1f
        }
        return nice * magnitude
    }

    private fun digitsFor(step: Float): Int =
        if (step >= 1f) 0 else ceil(-log10(step.toDouble())).toInt().coerceAtMost(6)
}
