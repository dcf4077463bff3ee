// Stand-in for MPAndroidChart (com.github.mikephil.charting, published on JitPack only): the selected value.
package com.github.mikephil.charting.highlight

/**
 * The value the user tapped: its [x] and [y] and the index of its data set in the chart data.
 */
class Highlight(val x: Float, val y: Float, val dataSetIndex: Int)
