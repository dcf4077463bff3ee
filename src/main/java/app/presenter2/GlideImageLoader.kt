package app.presenter2

import android.app.Activity
import android.net.Uri
import android.os.Build
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy as CacheStrategy
import app.imageloader.ImageLoader

// 图片加载器
class GlideImageLoader : ImageLoader {
    override fun displayImage(
        activity: Activity,
        imagePath: String,
        uri: Uri?,
        imageView: ImageView,
        width: Int,
        height: Int
    ) {
        if (Build.VERSION.SDK_INT >= 29 && uri != null) {
            Glide.with(activity)
                .load(uri).placeholder(2131231047).error(2131231047)
                .override(width, height).centerCrop().diskCacheStrategy(CacheStrategy.AUTOMATIC).into(imageView)
        } else {
            val uri = "file://" + imagePath
            Glide.with(activity)
                .load(uri).placeholder(2131231047).error(2131231047).override(
                    width, height
                ).centerCrop().diskCacheStrategy(CacheStrategy.AUTOMATIC).into(imageView)
        }
    }

    /**
     * Uses the same source choice as displayImage, but without the x, m and w calls, so no
     * placeholder, error image or size is set.
     */
    override fun displayPreviewImage(
        activity: Activity,
        imagePath: String,
        uri: Uri?,
        imageView: ImageView,
        width: Int,
        height: Int
    ) {
        if (Build.VERSION.SDK_INT >= 29 && uri != null) {
            Glide.with(activity).load(uri).centerCrop().diskCacheStrategy(CacheStrategy.AUTOMATIC).into(imageView)
        } else {
            val uri = "file://" + imagePath
            Glide.with(activity).load(uri).centerCrop().diskCacheStrategy(CacheStrategy.AUTOMATIC).into(imageView)
        }
    }
}
