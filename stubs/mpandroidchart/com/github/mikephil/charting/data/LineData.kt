// Stand-in for MPAndroidChart (com.github.mikephil.charting, published on JitPack only): the data sets of a line chart.
package com.github.mikephil.charting.data

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

/**
 * The data sets a line chart draws, and the bounds of all their entries. The list given is kept
 * (not copied), so the caller and the chart share it.
 */
class LineData(val dataSets: MutableList<ILineDataSet>) {

    constructor() : this(ArrayList())

    /** Bounds over all data sets, valid after [calcMinMax]. */
    var xMin = 0f
        private set
    var xMax = 0f
        private set
    var yMin = 0f
        private set
    var yMax = 0f
        private set

    init {
        calcMinMax()
    }

    /** Number of entries in all data sets. */
    fun getEntryCount(): Int = dataSets.sumOf { it.entryCount }

    /** The data set at [index], or null when there is none. */
    fun getDataSetByIndex(index: Int): ILineDataSet? = dataSets.getOrNull(index)

    /** Call after the data sets or their entries change. */
    fun notifyDataChanged() = calcMinMax()

    /** Recomputes the bounds from the data sets that hold entries (all 0 when none does). */
    fun calcMinMax() {
        val sets = dataSets.filter { it.entryCount > 0 }
        sets.forEach { it.calcMinMax() }
        xMin = sets.minOfOrNull { it.xMin } ?: 0f
        xMax = sets.maxOfOrNull { it.xMax } ?: 0f
        yMin = sets.minOfOrNull { it.yMin } ?: 0f
        yMax = sets.maxOfOrNull { it.yMax } ?: 0f
    }
}
