// Stand-in for MPAndroidChart (com.github.mikephil.charting, published on JitPack only): one point of a data set.
package com.github.mikephil.charting.data

/**
 * One point of a line: its position [x] and its value [y].
 */
open class Entry(var x: Float, var y: Float)
