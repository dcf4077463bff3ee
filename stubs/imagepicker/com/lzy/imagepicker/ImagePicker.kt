// Stand-in for lzy ImagePicker (com.lzy.widget:imagepicker, not served): the picker's settings,
// read by ImageGridActivity, which lists images, lets the user choose (and crop) and returns them
// with RESULT_CODE_ITEMS and the EXTRA_RESULT_ITEMS list of ImageItem.
package com.lzy.imagepicker

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import android.widget.Toast
import com.lzy.imagepicker.loader.ImageLoader
import com.lzy.imagepicker.view.CropImageView

/**
 * One shared set of picker settings, from [getInstance]. Callers set them before starting
 * ImageGridActivity.
 */
class ImagePicker private constructor() {

    /** Draws the thumbnails and the crop preview. */
    var imageLoader: ImageLoader? = null

    /** true: several images can be chosen and confirmed; false: a tap picks one image. */
    var multiMode: Boolean = true

    /** Shows a camera cell first in the grid. */
    var showCamera: Boolean = true

    /** In single mode, the picked image is cropped before it is returned. */
    var crop: Boolean = true

    /** A circular crop is saved as its square (true) or with the outside made transparent (false). */
    var saveRectangle: Boolean = false

    /** The most images that can be chosen in multi mode. */
    var mMaxChooseCount: Int = 9

    /** Shape of the crop frame. */
    var style: CropImageView.Style = CropImageView.Style.RECTANGLE

    /** Crop frame width on screen, in pixels (a circle takes the smaller of width and height). */
    var focusWidth: Int = 280

    /** Crop frame height on screen, in pixels. */
    var focusHeight: Int = 280

    /** Width of the saved crop, in pixels. */
    var outputX: Int = 800

    /** Height of the saved crop, in pixels. */
    var outputY: Int = 800

    /**
     * Opens the camera app for a photo; it comes back to [activity]'s onActivityResult with
     * [requestCode] and the photo as the "data" Bitmap extra.
     */
    fun takePicture(activity: Activity, requestCode: Int) {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivityForResult(intent, requestCode)
        } else {
            Toast.makeText(activity.applicationContext, "没有可用的相机", Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        /** Result code of ImageGridActivity when images were chosen. */
        const val RESULT_CODE_ITEMS = 1004

        /** Result extra: ArrayList of the chosen ImageItem. */
        const val EXTRA_RESULT_ITEMS = "extra_result_items"

        private val shared by lazy { ImagePicker() }

        /** Returns the shared settings. */
        @JvmStatic
        fun getInstance(): ImagePicker = shared
    }
}
