package app.filter

import android.view.View

/**
 * Shows a popup at the bottom of the window that holds [anchor], with the window behind dimmed.
 */
fun BasePopup.showPopup(anchor: View?) {
    showAtBottom(anchor)
}
