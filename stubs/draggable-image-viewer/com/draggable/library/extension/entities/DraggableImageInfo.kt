// Stand-in for DraggableImageViewer (com.draggable.library, not served): one image handed to
// ImagesViewerActivity (extra "draggableImages").
package com.draggable.library.extension.entities

import com.draggable.library.core.DraggableParamsInfo
import java.io.Serializable

/**
 * An image to show: [originImg] is the full image URL, [thumbnailImg] the one shown while it
 * loads. [draggableInfo] is where it sat on the opening screen (null when unknown), [imageSize]
 * its size in bytes, and [imageCanDown] whether the viewer offers to save it.
 */
class DraggableImageInfo(
    var originImg: String = "",
    var thumbnailImg: String = "",
    val draggableInfo: DraggableParamsInfo? = null,
    val imageSize: Long = 0,
    val imageCanDown: Boolean = true
) : Serializable
