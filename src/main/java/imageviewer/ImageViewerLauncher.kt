/*
 * Opens the draggable image viewer for a single image. openViewer wraps the url and caption in one
 * ImageItem2 and pairs it with the optional source view. createInfo turns each pair into a
 * DraggableImageInfo; when a view is given, that info carries the view's window position and size.
 * The list is passed to ImagesViewerActivity as the "draggableImages" extra with start index 0.
 * The default transition is suppressed when the context is an Activity.
 */
package imageviewer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.draggable.library.extension.ImagesViewerActivity
import com.draggable.library.extension.entities.DraggableImageInfo
import com.draggable.library.core.DraggableParamsInfo as DraggableInfo

object ImageViewerLauncher {

    fun openViewer(
        context: Context,
        caption: String,
        url: String = "",
        view: View? = null,
        canDown: Boolean = true
    ) {

        val views: List<View>? = if (view == null) null else listOf(view)

        val items: List<ImageItem2> = listOf(ImageItem2(url, caption, 0))
        if (items.isEmpty()) return

        val draggableImages = ArrayList<DraggableImageInfo>()

        for ((index, item) in items.withIndex()) {
            // getOrNull pairs item i with view i, so an item without a matching view gets null and
            // no origin bounds.
            val sourceView = views?.getOrNull(index)

            draggableImages.add(
                createInfo(
                    sourceView,
                    item.caption,
                    item.url,
                    item.id,
                    canDown
                )
            )
        }

        val intent = Intent(context, ImagesViewerActivity::class.java)
        intent.putExtra("draggableImages", draggableImages)
        // Index 0 opens the viewer on the first entry of draggableImages.
        intent.putExtra("index", 0)

        context.startActivity(intent)

        if (context is Activity) {
            // Passing 0, 0 right after startActivity suppresses the enter animation; a
            // non-Activity context has no such call and keeps the default.
            context.overridePendingTransition(0, 0)
        }
    }

    fun createInfo(
        view: View?,
        caption: String,
        url: String,
        id: Long,
        canDown: Boolean
    ): DraggableImageInfo {

        // With a source view, getLocationInWindow fills location with its x and y in the window,
        // and these go with the view's width and height into the DraggableInfo bounds.
        val imageInfo = if (view != null) {

            val location = IntArray(2)
            view.getLocationInWindow(location)

            DraggableImageInfo(
                caption,
                url,
                DraggableInfo(
                    location[0],
                    location[1],
                    view.width,
                    view.height,
                    0f
                ),
                id,
                canDown
            )

        } else {
            DraggableImageInfo(caption, url, null, id, canDown)
        }

        // Whichever of originImg and thumbnailImg is empty is filled from the other: origin "" and
        // thumbnail "a.jpg" gives origin "a.jpg"; otherwise thumbnail copies origin, so both empty
        // stay empty.
        if (imageInfo.originImg.isEmpty() || imageInfo.thumbnailImg.isEmpty()) {
            if (imageInfo.originImg.isEmpty() && imageInfo.thumbnailImg.isNotEmpty()) {
                imageInfo.originImg = imageInfo.thumbnailImg
            } else {
                imageInfo.thumbnailImg = imageInfo.originImg
            }
        }

        return imageInfo
    }

    /**
     * One image entry for openViewer; caption and id default to "" and 0.
     */
    class ImageItem2(
        val url: String,
        val caption: String = "",
        val id: Long = 0L
    )
}
