/*
 * Shows a block of text whose title, size and padding come from intent extras. initData reads the
 * extras into fields, falling back to 15 sp and dp30 padding, and initView applies them to
 * tv_content and the title bar through the memoising getCachedView.
 */
package com.telriro.teacher.base

import android.view.View
import android.widget.TextView
import com.telriro.teacher.R
import com.telriro.teacher.view.customView.TitleBackView
import app.util2.getDimenPixelSize

class TextShowActivity : BaseWhiteStatusActivity() {
    lateinit var content: String
    override fun initData() {
        // A missing content extra shows an empty string.
        content = intent?.getStringExtra("content") ?: ""
        intent?.run {
            pageTitle = getStringExtra("title")
            // The TextView textSize setter reads this float as sp.
            textSize = getFloatExtra("textSize", 15f)
            // Padding extras are pixel values; the dp30 default is converted to pixels so it
            // matches what setPadding expects.
            paddingLeft = getIntExtra("paddingLeft", getDimenPixelSize(this@TextShowActivity, R.dimen.dp30))
            paddingTop = getIntExtra("paddingTop", getDimenPixelSize(this@TextShowActivity, R.dimen.dp30))
            paddingRight = getIntExtra("paddingRight", getDimenPixelSize(this@TextShowActivity, R.dimen.dp30))
            paddingBottom = getIntExtra("paddingBottom", getDimenPixelSize(this@TextShowActivity, R.dimen.dp30))
        }
    }

    private var pageTitle: String? = null
    var textSize = 15f
    var paddingLeft = 0
    var paddingTop = 0
    var paddingRight = 0
    var paddingBottom = 0
    override fun initView() {
        (getCachedView(R.id.tv_content) as TextView).text = content
        (getCachedView(R.id.tv_content) as TextView).textSize = textSize
        // A null or empty title leaves the layout's own title in place.
        pageTitle?.let { if (it.isNotEmpty()) (getCachedView(R.id.title_view) as TitleBackView).setTitle(it) }
        (getCachedView(R.id.tv_content) as TextView).setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    }

    override fun getLayoutId(): Int = R.layout.activity_text_show

    override fun loadData() {
    }

    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Only found views are cached, so a missing id is searched again on each call.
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
