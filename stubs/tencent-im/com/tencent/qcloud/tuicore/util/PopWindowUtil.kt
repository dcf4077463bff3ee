// Stand-in for TUIKit's TUICore (com.tencent.qcloud.tuicore): showing a view in a pop-up window.
package com.tencent.qcloud.tuicore.util

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * Shows views in pop-up windows.
 */
object PopWindowUtil {

    /**
     * Shows [windowView] in a pop-up at ([x], [y]) over the window of [parent]; a touch outside
     * closes it. Without a parent the pop-up is made but not shown.
     */
    @JvmStatic
    fun popupWindow(windowView: View, parent: View?, x: Int, y: Int): PopupWindow {
        val popup = PopupWindow(windowView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popup.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        popup.isOutsideTouchable = true
        if (parent != null) popup.showAtLocation(parent, Gravity.TOP or Gravity.START, x, y)
        return popup
    }
}
