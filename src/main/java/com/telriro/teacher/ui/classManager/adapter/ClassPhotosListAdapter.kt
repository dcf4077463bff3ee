/*
 * Binds class photo rows by loading each photoPath, prefixed with a fixed media host, into a
 * rounded image with Glide. It sizes every image view once, when its holder is created.
 */
package com.telriro.teacher.ui.classManager.adapter

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.view.customView.RoundImageView
import n1.ScreenUtils
import app.util2.getValueOrDefault
import app.util2.setViewSize

class ClassPhotosListAdapter(data: MutableList<Map<String, Any?>>) :
    BaseQuickAdapter<Map<String,Any?>,BaseViewHolder>(R.layout.item_layout_class_photos_list, data) {

    override fun convert(holder: BaseViewHolder, item: Map<String,Any?>) {
        val ctx: Context? = context
        val url = "https://media.example${item.getValueOrDefault("photoPath", "")}"
        val imageView = holder.getViewOrNull<ImageView>(R.id.riv_photo)
        // Loading is skipped when the adapter has no context or the row lacks the image view.
        if (ctx != null && imageView != null) {
            Glide.with(ctx)
                .load(url)
                .into(imageView)
        }
    }

    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        // square photo cell sized relative to the screen width
        val size = (ScreenUtils.getScreenWidth() * 0.68f).toInt()
        // On a screen 1080 pixels wide the size is 734; it is set once per holder, not on each
        // bind.
        viewHolder.getViewOrNull<RoundImageView>(R.id.riv_photo)?.setViewSize(size, size)
    }
}
