// Stand-in for MPAndroidChart (com.github.mikephil.charting, published on JitPack only): axis labels taken from a list.
package com.github.mikephil.charting.formatter

import kotlin.math.roundToInt

/**
 * Labels an axis whose positions are list indexes: position i shows values[i]. Positions that are
 * not whole numbers, or lie outside the list, get no text.
 */
class IndexAxisValueFormatter(values: Collection<String>) : ValueFormatter() {

    /** The label of each index. */
    var values: Array<String> = values.toTypedArray()

    override fun getFormattedValue(value: Float): String {
        val index = value.roundToInt()
        return if (index < 0 || index >= values.size || index != value.toInt()) "" else values[index]
    }
}
