package com.telriro.teacher.view.customView

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat

/**
 * 显示 HTML 的文字框。
 */
class HtmlTextView2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatTextView(context, attrs) {

    /**
     * 文中一张图片：它在文字框里的纵向位置 [offset]、显示的 [drawable] 和原图地址 [url]，
     * 点按这一段时打开原图。
     */
    class LinkInfo(val offset: Int, val drawable: Drawable, val url: String)

    /** 显示 [html]。 */
    fun setHtml(html: String) {
        text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }
}
