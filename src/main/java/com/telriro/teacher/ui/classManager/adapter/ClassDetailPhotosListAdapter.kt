/*
 * Shows class photos: each item is a path appended to the media host and loaded into the row's
 * ImageView by Glide, with no placeholder or error image.
 */
package com.telriro.teacher.ui.classManager.adapter

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R

class ClassDetailPhotosListAdapter(data: MutableList<String>) :
    BaseQuickAdapter<String,BaseViewHolder>(R.layout.item_classdetail_photos_list,data){
    override fun convert(holder: BaseViewHolder, item: String) {
        val context:Context? = context
        val url = "https://media.example$item"
        val ivImage = holder.getViewOrNull<ImageView>(R.id.item_classdetail_photos_iv)
        // The load runs only when both the context and the image view are non-null; otherwise the
        // row is left as it is.
        context?.let { c->
            ivImage?.let{ iv->
                Glide.with(c).load(url).into(iv)
            }
        }

    }

}
