/*
 * Calls PdfHtml5Activity.start from a plain host activity and takes the intent it started from the
 * host's shadow. It then builds the page from that intent, so the url and the title reach the page
 * only through the intent. The shadow WebView records the last url loaded, and that url is
 * compared with the one given to start.
 */
package com.telriro.teacher.base

import android.app.Application
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.telriro.teacher.R
import com.telriro.teacher.view.customView.LollipopFixedWebView2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The agreement and privacy links open PdfHtml5Activity.start(context, url, title): through
 * BaseWhiteStatusActivity and BaseActivity the page shows the title and loads the url.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PdfHtml5ActivityTest {

    @Test
    fun startOpensTheUrlUnderItsTitle() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        PdfHtml5Activity.start(host, "https://app.example/useProtocol", "《用户使用协议》")
        val intent: Intent = shadowOf(host).nextStartedActivity
        val activity = Robolectric.buildActivity(PdfHtml5Activity::class.java, intent).setup().get()

        // tv_title shows the title argument given to start.
        assertEquals("《用户使用协议》", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        val webView = activity.findViewById<LollipopFixedWebView2>(R.id.mWebView)
        // lastLoadedUrl holds the url most recently passed to the WebView's load call.
        assertEquals("https://app.example/useProtocol", shadowOf(webView).lastLoadedUrl)
    }
}
