/*
 * Closes the hosting activity when the gallery viewer asks to close, with no exit animation.
 */
package imageviewer

import com.draggable.library.extension.view.DraggableImageGalleryViewer

class ViewerCloseListener(val activity: ViewerHost) : DraggableImageGalleryViewer.ActionListener {
    override fun closeViewer() {
        activity.outer.finish()
        activity.outer.overridePendingTransition(0, 0)
    }
}
