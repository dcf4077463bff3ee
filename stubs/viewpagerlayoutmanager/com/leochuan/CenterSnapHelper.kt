// Stand-in for ViewPagerLayoutManager (com.leochuan, not served by any registry reachable here): snaps to the centre.
package com.leochuan

import android.view.View
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

/**
 * After a scroll or fling, brings the item nearest the centre to the centre. With a
 * [ScaleLayoutManager] the distance is given in finger distance (divided by its move speed).
 */
class CenterSnapHelper : LinearSnapHelper() {

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray? {
        val distance = super.calculateDistanceToFinalSnap(layoutManager, targetView) ?: return null
        val speed = (layoutManager as? ScaleLayoutManager)?.moveSpeed ?: return distance
        return intArrayOf((distance[0] / speed).roundToInt(), (distance[1] / speed).roundToInt())
    }
}
