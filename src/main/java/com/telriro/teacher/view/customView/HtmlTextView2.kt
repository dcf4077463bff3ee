/*
 * Gives each img tag an empty placeholder drawable that Glide fills later; after each load the
 * text is set again, so the layout picks up the image's size, and each ImageSpan's line top,
 * drawable and source are passed to a ViewTouchHandler that becomes the touch listener.
 */
package com.telriro.teacher.view.customView

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.text.Spanned
import android.text.style.ImageSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import app.chat.callback2.ViewTouchHandler
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * 富文本题干：HTML 文字，其中的图片按地址加载，宽度不超过本控件；点按图片打开大图。
 */
class HtmlTextView2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle,
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /** An image of the text: its top within the view, its drawable and its address. */
    class LinkInfo(val offset: Int, val drawable: Drawable, val url: String)

    /** Shows [html]; each image appears once it has loaded. */
    fun setHtml(html: String) {
        /**
         * The image getter runs once per img tag while parsing; each ImageHolder starts with zero
         * bounds, so it takes no space until its image loads.
         */
        text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY, { source ->
            ImageHolder().also { load(source, it) }
        }, null)
        post { refreshImages() }
    }

    private fun load(source: String, holder: ImageHolder) {
        Glide.with(this).load(source).into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                // Before the first layout the width is 0, so the screen width is used instead;
                // padding is taken off in both cases.
                val maxWidth = (if (width > 0) width else resources.displayMetrics.widthPixels) -
                    paddingLeft - paddingRight
                // Sizes of 0 or below, as for colour drawables, become 1, so the scale is never
                // computed from 0.
                val w = resource.intrinsicWidth.coerceAtLeast(1)
                val h = resource.intrinsicHeight.coerceAtLeast(1)
                // Only wider images shrink, keeping their aspect ratio: 1200x600 in a 600-pixel
                // width gives scale 0.5 and bounds 600x300.
                val scale = if (w > maxWidth) maxWidth.toFloat() / w else 1f
                resource.setBounds(0, 0, (w * scale).toInt(), (h * scale).toInt())
                holder.image = resource
                // The placeholder takes the same bounds, which set the height of the ImageSpan's
                // line.
                holder.bounds = resource.bounds
                post { refreshImages() }
            }

            override fun onLoadCleared(placeholder: Drawable?) {
                holder.image = null
            }
        })
    }

    /** Lays the text out again and records where each image sits, for taps on it. */
    private fun refreshImages() {
        // Setting the same text again makes the TextView lay it out with the current image bounds.
        text = text
        val spanned = text as? Spanned ?: return
        val layout = layout ?: return
        val links = spanned.getSpans(0, spanned.length, ImageSpan::class.java).map { span ->
            val line = layout.getLineForOffset(spanned.getSpanStart(span))
            LinkInfo(layout.getLineTop(line) + paddingTop, span.drawable, span.source ?: "")
        }
        // Replaces any earlier touch listener, so only the latest list of images is used.
        setOnTouchListener(ViewTouchHandler(links.toMutableList()))
    }

    /** Stands in for an image until it has loaded, then draws it. */
    private class ImageHolder : Drawable() {
        var image: Drawable? = null

        override fun draw(canvas: Canvas) {
            image?.draw(canvas)
        }

        override fun setAlpha(alpha: Int) {
            image?.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            image?.colorFilter = colorFilter
        }

        @Suppress("OVERRIDE_DEPRECATION")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
