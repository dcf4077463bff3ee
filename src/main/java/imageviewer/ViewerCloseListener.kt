package imageviewer

import com.draggable.library.extension.view.DraggableImageGalleryViewer

class ViewerCloseListener(val activity: ViewerHost) : DraggableImageGalleryViewer.b_2 {
    /**
     * On this viewer callback, the host activity finishes with no exit animation.
     */
    override fun a() {
        activity.outer.finish()
        activity.outer.overridePendingTransition(0, 0)
    }
}
