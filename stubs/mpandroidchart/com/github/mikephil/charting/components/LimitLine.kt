// Stand-in for MPAndroidChart (com.github.mikephil.charting, published on JitPack only): a line at a fixed value.
package com.github.mikephil.charting.components

import android.graphics.Color
import com.github.mikephil.charting.utils.Utils

/**
 * A line drawn across the chart at the value [limit] of an axis, with an optional [label].
 */
class LimitLine @JvmOverloads constructor(val limit: Float, val label: String = "") {

    /** Colour of the line and its label. */
    var lineColor = Color.rgb(237, 91, 91)

    /** Width of the line in pixels; set in dp (0.2 to 12). */
    var lineWidth = Utils.convertDpToPixel(2f)
        set(value) {
            field = Utils.convertDpToPixel(value.coerceIn(0.2f, 12f))
        }
}
