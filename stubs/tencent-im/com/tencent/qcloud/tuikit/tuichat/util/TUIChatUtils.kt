// Stand-in for TUIKit's TUIChat (com.tencent.qcloud.tuikit.tuichat): small helpers of the chat.
package com.tencent.qcloud.tuikit.tuichat.util

import com.tencent.qcloud.tuikit.tuichat.bean.message.ImageMessageBean
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean
import java.io.File

/**
 * Helpers of the chat.
 */
object TUIChatUtils {

    /** The conversation id of a group ("group_<id>") or a user ("c2c_<id>"); "" without an id. */
    @JvmStatic
    fun getConversationIdByUserId(id: String?, isGroup: Boolean): String =
        if (id.isNullOrEmpty()) "" else if (isGroup) "group_$id" else "c2c_$id"

    /** Path of the original image of an image message when it is on this device, else null. */
    @JvmStatic
    fun getOriginImagePath(message: TUIMessageBean): String? {
        if (message !is ImageMessageBean) return null
        val path = message.v2TIMMessage.imageElem.path
        return if (File(path).exists()) path else null
    }
}
