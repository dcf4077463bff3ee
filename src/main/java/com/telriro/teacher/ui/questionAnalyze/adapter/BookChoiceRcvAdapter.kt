/*
 * Binds one book row for a book picker. It shows the title, book id, creator and publisher text,
 * loads a rounded cover image with Glide and sets a tag that marks the book as real exam questions
 * or mock questions.
 */
package com.telriro.teacher.ui.questionAnalyze.adapter

import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.view.customView.RTextView
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import app.util2.getDimenPixelSize
import app.util2.getValueOrDefault

class BookChoiceRcvAdapter(data: MutableList<Map<String, Any?>>) :
    BaseQuickAdapter<Map<String, Any?>, BaseViewHolder>(R.layout.item_book_choice, data) {
    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        // The creator and publisher values are shown after fixed Chinese labels ("Creator:" and
        // "Publisher:").
        holder.setText(R.id.tvTitle, item.getValueOrDefault("bookName", ""))
            .setText(2131297382, item.getValueOrDefault("bookId", ""))
            .setText(R.id.tvPublisher, "创建用户：" + item.getValueOrDefault("createName", ""))
            .setText(R.id.tvPublish, "出版社：" + item.getValueOrDefault("publishingHouse", ""))
        val context = context
        val coverPath = item.getValueOrDefault("coverPath", "")
        // The cover address is the fixed media host with the item's coverPath appended.
        val url: String? = "https://media.app.example" + coverPath
        // The dp_110 dimension is used as the corner radius for the RoundedCorners transform.
        val radius = getDimenPixelSize(context, R.dimen.dp_110)
        holder.getViewOrNull<ImageView>(R.id.ivContent)?.run {
            if (context == null || this == null || url == null) return@run
            val options = RequestOptions()
                .transform(RoundedCorners(radius))
            val transitionOptions = DrawableTransitionOptions()
            // A 300 ms cross-fade factory is built with cross-fade turned off, and the request
            // also calls dontAnimate.
            transitionOptions.crossFade(DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(false).build())
            // The same drawable is used as both placeholder and error image, so a failed load
            // looks like a load still in progress.
            Glide.with(context)
                .load(url)
                .placeholder(2131558402)
                .error(2131558402)
                .dontAnimate()
                .transition(transitionOptions)
                .apply(options)
                .into(this)
        }
        (item.getValueOrDefault("realQuestion", 0) as Int).let {
            val tvTag = holder.getViewOrNull<RTextView>(R.id.tvTag)
            // A realQuestion of 0, which is also the value used when the key is missing, selects
            // the tag and labels it as a real exam question; any other value deselects it and
            // labels it as a mock question.
            when (it) {
                0 -> {
                    tvTag?.isSelected = true
                    tvTag?.text = "真题"
                }

                else -> {
                    tvTag?.isSelected = false
                    tvTag?.text = "模拟题"
                }
            }
        }
    }
}
