// Stand-in for MPAndroidChart (com.github.mikephil.charting, published on JitPack only): unit conversion.
package com.github.mikephil.charting.utils

import android.content.res.Resources

/**
 * Helpers the chart and its callers share.
 */
object Utils {

    /**
     * Converts [dp] to pixels with the display density of this device.
     */
    @JvmStatic
    fun convertDpToPixel(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density
}
