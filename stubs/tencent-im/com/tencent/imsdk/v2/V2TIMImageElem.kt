// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): the image of an image message.
package com.tencent.imsdk.v2

import java.io.File
import java.util.UUID

/**
 * Image of an image message. The in-memory service keeps no copy: the image stays at the sender's
 * [path], and its one entry in [imageList] (the original) points there.
 */
class V2TIMImageElem internal constructor(val path: String) {
    /** The image in its sizes; here only the original. */
    val imageList: MutableList<V2TIMImage> = mutableListOf(V2TIMImage(path))

    /** One size of the image. */
    class V2TIMImage internal constructor(path: String) {
        val uuid: String = UUID.randomUUID().toString()
        val type: Int = V2TIM_IMAGE_TYPE_ORIGIN
        val url: String = "file://" + File(path).absolutePath
    }

    companion object {
        const val V2TIM_IMAGE_TYPE_ORIGIN = 0
        const val V2TIM_IMAGE_TYPE_THUMB = 1
        const val V2TIM_IMAGE_TYPE_LARGE = 2
    }
}
