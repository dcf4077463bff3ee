// Stand-in for MPAndroidChart (com.github.mikephil.charting, published on JitPack only): turns values into label text.
package com.github.mikephil.charting.formatter

import com.github.mikephil.charting.components.AxisBase

/**
 * Turns a value into the text of an axis label or a value label.
 */
abstract class ValueFormatter {

    /** Text for [value]. */
    open fun getFormattedValue(value: Float): String = value.toString()

    /** Text of an axis label at [value]; [getFormattedValue] unless overridden. */
    open fun getAxisLabel(value: Float, axis: AxisBase?): String = getFormattedValue(value)
}
