package com.telriro.teacher.view.customView

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebView

/**
 * A WebView for Android 5.0/5.1, where inflating a WebView with the activity context can crash
 * while the WebView resources load: there it is built on a context with a fresh configuration.
 */
class LollipopFixedWebView2(context: Context, attrs: AttributeSet?) :
    WebView(fixedContext(context), attrs) {

    companion object {
        private fun fixedContext(context: Context): Context =
            if (Build.VERSION.SDK_INT in 21..22) context.createConfigurationContext(Configuration()) else context
    }
}
