package filter

import android.view.View
import app.filter.BasePopup

/**
 * Shows a popup at the bottom of the window that holds [anchor]: [app.filter.showPopup] as the class file screens import it.
 */
fun BasePopup.showPopup(anchor: View?) = showAtBottom(anchor)
