// Stand-in for DraggableImageViewer (com.draggable.library, not served): the screen that shows
// the images handed in the extra "draggableImages", from the page in "index".
package com.draggable.library.extension

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import com.draggable.library.extension.entities.DraggableImageInfo
import com.draggable.library.extension.view.DraggableImageGalleryViewer

/**
 * A full-screen [DraggableImageGalleryViewer]; a tap on it finishes the screen without an exit
 * animation.
 */
class ImagesViewerActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewer = DraggableImageGalleryViewer(this)
        viewer.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        viewer.actionListener = object : DraggableImageGalleryViewer.ActionListener {
            override fun closeViewer() {
                finish()
                overridePendingTransition(0, 0)
            }
        }
        setContentView(viewer)
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val images = intent.getSerializableExtra(EXTRA_IMAGES) as? ArrayList<DraggableImageInfo> ?: ArrayList()
        viewer.showImages(images, intent.getIntExtra(EXTRA_INDEX, 0))
    }

    companion object {
        /** ArrayList of [DraggableImageInfo] to show. */
        const val EXTRA_IMAGES = "draggableImages"

        /** Index of the first image shown. */
        const val EXTRA_INDEX = "index"
    }
}
