package app.filter

import android.view.View

/**
 * Showing helpers for [BasePopup] that the screens import by name.
 */

/** Shows the popup as a drop-down under anchor, moved down by yOffset pixels (up when negative). */
fun BasePopup.showAtAnchor(anchor: View, yOffset: Int) = showDropDown(anchor, 0, yOffset)

/** Shows the popup at the bottom of the window that holds parent, as [BasePopup.showAtBottom]. */
fun BasePopup.showAtLocation(parent: View) = showAtBottom(parent)

/** Shows the popup in the middle of the window that holds parent, dimming what lies behind. */
fun BasePopup.showAtCenter(parent: View?) = showAtCenter(parent, true)
