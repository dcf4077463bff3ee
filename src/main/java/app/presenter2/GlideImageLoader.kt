package app.presenter2

import android.app.Activity
import android.net.Uri
import android.os.Build
import android.widget.ImageView
import app.glide.CacheStrategy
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
            com.bumptech.glide.a_2.e(activity)
                .h(uri).x(2131231047).m(2131231047)
                .w(width, height).g().k(CacheStrategy.DEFAULT).Q(imageView)
        } else {
            val uri = "file://" + imagePath
            com.bumptech.glide.a_2.e(activity)
                .k(uri).x(2131231047).m(2131231047).w(
                    width, height
                ).g().k(CacheStrategy.DEFAULT).Q(imageView)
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
            com.bumptech.glide.a_2.e(activity).h(uri).g().k(CacheStrategy.DEFAULT).Q(imageView)
        } else {
            val uri = "file://" + imagePath
            com.bumptech.glide.a_2.e(activity).k(uri).g().k(CacheStrategy.DEFAULT).Q(imageView)
        }
    }
}
