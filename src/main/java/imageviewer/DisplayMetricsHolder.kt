/*
 * Holds the system display metrics, read once when the object is first accessed.
 */
package imageviewer

import android.content.res.Resources
import android.util.DisplayMetrics

object DisplayMetricsHolder {
    val displayMetrics: DisplayMetrics = Resources.getSystem().displayMetrics
}
