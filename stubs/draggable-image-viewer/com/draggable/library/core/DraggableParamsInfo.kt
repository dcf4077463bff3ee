// Stand-in for DraggableImageViewer (com.draggable.library, not served): where the image sat on
// the screen that opened the viewer.
package com.draggable.library.core

import java.io.Serializable

/**
 * The source view's place in its window ([viewLeft], [viewTop]) and size, and the shown image's
 * width/height ratio ([scaledViewWhRadio], 0 when unknown).
 */
class DraggableParamsInfo(
    val viewLeft: Int = 0,
    val viewTop: Int = 0,
    val viewWidth: Int = 0,
    val viewHeight: Int = 0,
    var scaledViewWhRadio: Float = 0f
) : Serializable
