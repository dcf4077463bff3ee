// Stand-in for MPAndroidChart (com.github.mikephil.charting, published on JitPack only): the legend.
package com.github.mikephil.charting.components

/**
 * The legend: a colour square and the label of each data set, drawn below the chart.
 */
class Legend : ComponentBase()
