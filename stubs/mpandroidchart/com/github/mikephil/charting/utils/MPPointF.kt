// Stand-in for MPAndroidChart (com.github.mikephil.charting, published on JitPack only): a point in pixels.
package com.github.mikephil.charting.utils

/**
 * A point (or an offset) in pixels, used by the marker.
 */
class MPPointF @JvmOverloads constructor(
    @JvmField var x: Float = 0f,
    @JvmField var y: Float = 0f,
)
