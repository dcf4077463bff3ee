// Stand-in for MPAndroidChart (com.github.mikephil.charting, published on JitPack only): what every chart part shares.
package com.github.mikephil.charting.components

import android.graphics.Color
import com.github.mikephil.charting.utils.Utils

/**
 * A part of the chart (axis, legend, description): whether it is drawn and how its text looks.
 */
abstract class ComponentBase {

    /** Whether the chart draws this part. */
    var isEnabled = true

    /** Colour of this part's text. */
    var textColor = Color.BLACK

    /** Size of this part's text in pixels. */
    val textSize = Utils.convertDpToPixel(10f)
}
