/*
 * Base activity whose setupWhiteStatusBar makes the status bar translucent and, on Android M and
 * newer, transparent with a white navigation bar, then asks for dark status bar icons via the MIUI
 * call, then the Meizu call, falling back to setLightStatusBar only when both report false.
 */
package com.telriro.teacher.base

import android.graphics.Color
import android.os.Build
import android.view.WindowManager
import app.export.StatusBarUtils

abstract class BaseWhiteStatusActivity : BaseActivity() {

    override fun setupWhiteStatusBar() {
        val window = window
        val layoutParams = window.attributes
        layoutParams.flags =
            layoutParams.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        window.attributes = layoutParams
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.WHITE
            val result = StatusBarUtils.setMiuiStatusBarDarkMode(
                true, this
            )
            if (!result) {
                if (!StatusBarUtils.setMeizuStatusBarDarkIcon(window, true)) {
                    StatusBarUtils.setLightStatusBar(true, this)
                }
            }
        }
    }
}
