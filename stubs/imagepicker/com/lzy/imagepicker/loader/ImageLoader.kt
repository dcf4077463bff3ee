// Stand-in for lzy ImagePicker (com.lzy.imagepicker): the image loader the app supplies (its
// GlideImageLoader) to draw picker images.
package com.lzy.imagepicker.loader

import android.app.Activity
import android.net.Uri
import android.widget.ImageView

/**
 * Draws a local image into an ImageView. [uri] is the image's content URI when the picker has one
 * (MediaStore images); [imagePath] is its file path.
 */
interface ImageLoader {

    /** Draws a grid thumbnail of [width] x [height] pixels. */
    fun displayImage(
        activity: Activity,
        imagePath: String,
        uri: Uri?,
        imageView: ImageView,
        width: Int,
        height: Int
    )

    /** Draws the image for a large preview. */
    fun displayPreviewImage(
        activity: Activity,
        imagePath: String,
        uri: Uri?,
        imageView: ImageView,
        width: Int,
        height: Int
    )
}
