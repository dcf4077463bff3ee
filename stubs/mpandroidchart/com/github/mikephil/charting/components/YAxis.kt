// Stand-in for MPAndroidChart (com.github.mikephil.charting, published on JitPack only): a vertical axis.
package com.github.mikephil.charting.components

/**
 * A vertical axis, on the left or the right of the chart. A range taken from the data gets 10 %
 * of space above and below.
 */
class YAxis(val axisDependency: AxisDependency) : AxisBase() {

    /** The side the axis is on. */
    enum class AxisDependency {
        LEFT,
        RIGHT,
    }

    /** Space above and below the data, in percent of the data's range. */
    var spaceTop = 10f
    var spaceBottom = 10f

    override fun calculate(dataMin: Float, dataMax: Float, spaceMin: Float, spaceMax: Float) {
        val range = kotlin.math.abs(dataMax - dataMin)
        super.calculate(dataMin, dataMax, range / 100f * spaceBottom, range / 100f * spaceTop)
    }
}
