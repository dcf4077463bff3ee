/*
 * Binds resource type tiles: each shows the map's "name" and loads its "icon" path, appended to a
 * fixed media host, into the image view with Glide.
 */
package com.telriro.teacher.ui.eduResource.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import app.util2.getValueOrDefault

class EducationResourcesTypeAdapter(data: MutableList<Map<String, Any?>>) :
    BaseQuickAdapter<Map<String, Any?>, BaseViewHolder>(R.layout.adapter_education_resources_type_item, data) {
    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        holder.setText(R.id.text_view, item.getValueOrDefault("name", ""))
        // The icon value is treated as a path on the host; a missing icon leaves only the host.
        val url = "https://media.example${item.getValueOrDefault("icon", "")}"
        val imageView = holder.getViewOrNull<ImageView>(R.id.image_view)
        // Loading is skipped when the context is null or the layout has no image view; the same
        // drawable is used for both placeholder and error.
        context?.run {
            if (imageView != null) {
                Glide.with(this)
                    .load(url)
                    .placeholder(2131558402)
                    .error(2131558402)
                    .into(imageView)
            }
        }


    }


}
