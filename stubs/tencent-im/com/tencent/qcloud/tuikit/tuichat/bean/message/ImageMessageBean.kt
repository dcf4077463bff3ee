// Stand-in for TUIKit's TUIChat (com.tencent.qcloud.tuikit.tuichat): an image message.
package com.tencent.qcloud.tuikit.tuichat.bean.message

import com.tencent.imsdk.v2.V2TIMMessage
import java.io.File

/**
 * An image message: [dataPath] is the image on this device ("" when it isn't here), and
 * [imageBeanList] lists its sizes with their download urls.
 */
class ImageMessageBean : TUIMessageBean() {
    var dataPath: String = ""
        private set
    var imageBeanList: MutableList<ImageBean> = mutableListOf()
        private set

    /** One size of the image. */
    class ImageBean internal constructor(val uuid: String, val type: Int, val url: String?)

    override fun onProcessMessage(v2TIMMessage: V2TIMMessage?) {
        val elem = v2TIMMessage?.imageElem ?: return
        dataPath = if (File(elem.path).exists()) elem.path else ""
        imageBeanList = elem.imageList.map { ImageBean(it.uuid, it.type, it.url) }.toMutableList()
    }

    override fun onGetDisplayString(): String = "[图片]"
}
