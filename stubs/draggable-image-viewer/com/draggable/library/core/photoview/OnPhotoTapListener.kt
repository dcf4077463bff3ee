// Stand-in for DraggableImageViewer (com.draggable.library, not served): PhotoView's tap callback.
package com.draggable.library.core.photoview

import android.widget.ImageView

/**
 * Called when the shown image is tapped; [x] and [y] are the tap's place on the image as fractions
 * (0..1) of its width and height.
 */
fun interface OnPhotoTapListener {
    fun onPhotoTap(view: ImageView, x: Float, y: Float)
}
