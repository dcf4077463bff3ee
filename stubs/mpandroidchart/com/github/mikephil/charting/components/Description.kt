// Stand-in for MPAndroidChart (com.github.mikephil.charting, published on JitPack only): the description text.
package com.github.mikephil.charting.components

/**
 * A text drawn in the bottom right corner of the chart.
 */
class Description : ComponentBase() {
    var text = "Description Label"
}
