// Stand-in for MPAndroidChart (com.github.mikephil.charting, published on JitPack only): what a line data set offers.
package com.github.mikephil.charting.interfaces.datasets

import com.github.mikephil.charting.data.Entry

/**
 * A data set of a line chart as the chart data sees it: its entries, their bounds and its label.
 */
interface ILineDataSet {
    /** Name shown in the legend. */
    val label: String

    /** Number of entries. */
    val entryCount: Int

    /** Colour of the line, also used by the legend. */
    val color: Int

    /** Smallest and largest x and y of the entries, valid after [calcMinMax]. */
    val xMin: Float
    val xMax: Float
    val yMin: Float
    val yMax: Float

    /** The entry at [index]. */
    fun getEntryForIndex(index: Int): Entry

    /** Recomputes [xMin], [xMax], [yMin] and [yMax] from the entries. */
    fun calcMinMax()
}
