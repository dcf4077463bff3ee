/*
 * Shows a URL in a web view with an optional page title. start packs url and title into the
 * intent; initData reads them, initView sets the title and web settings, and loadData loads the
 * url. Views are looked up once through getCachedView, which remembers findViewById results.
 */
package com.telriro.teacher.base

import android.content.Context
import android.content.Intent
import android.view.View
import com.telriro.teacher.R
import com.telriro.teacher.view.customView.LollipopFixedWebView2
import com.telriro.teacher.view.customView.TitleBackView

class PdfHtml5Activity : BaseWhiteStatusActivity() {
    lateinit var url: String
    private var pageTitle: String? = null
    private val viewCache = mutableMapOf<Int, View>()
    override fun initData() {
        // A missing url extra becomes an empty string.
        url = intent?.getStringExtra("url") ?: ""
        pageTitle = intent?.getStringExtra("title")
    }

    override fun initView() {
        // The title bar keeps its layout text when no title extra was passed.
        pageTitle?.let { (getCachedView(R.id.title_view) as TitleBackView).setTitle(it) }
        (getCachedView(R.id.mWebView) as LollipopFixedWebView2).settings.apply {
            javaScriptEnabled = true
            allowFileAccess = true
            allowFileAccessFromFileURLs = true
            allowUniversalAccessFromFileURLs = false
        }
    }

    override fun loadData() {
        (getCachedView(R.id.mWebView) as LollipopFixedWebView2).loadUrl(url)
    }

    override fun getLayoutId(): Int = R.layout.activity_pdf_html5

    companion object {
        /** Opens [url] with [title] in the title bar. */
        fun start(context: Context, url: String, title: String) {
            context.startActivity(Intent(context, PdfHtml5Activity::class.java).putExtra("url", url).putExtra("title", title))
        }
    }

    /**
     * Only found views are cached; a missing id returns null and is searched again on the next
     * call.
     */
    private fun getCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
}
