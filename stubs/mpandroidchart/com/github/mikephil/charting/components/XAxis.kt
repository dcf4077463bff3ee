// Stand-in for MPAndroidChart (com.github.mikephil.charting, published on JitPack only): the horizontal axis.
package com.github.mikephil.charting.components

/**
 * The horizontal axis: where its labels sit and how they are turned.
 */
class XAxis : AxisBase() {

    /** Where the labels are drawn. */
    enum class XAxisPosition {
        TOP,
        BOTTOM,
        BOTH_SIDED,
        TOP_INSIDE,
        BOTTOM_INSIDE,
    }

    /** Where the labels are drawn. */
    var position = XAxisPosition.TOP

    /** Angle in degrees the labels are turned by. */
    var labelRotationAngle = 0f

    private var avoidFirstLastClipping = false

    /** Whether the first and last labels are moved inside the chart instead of being cut off. */
    fun setAvoidFirstLastClipping(enabled: Boolean) {
        avoidFirstLastClipping = enabled
    }

    fun isAvoidFirstLastClippingEnabled() = avoidFirstLastClipping
}
