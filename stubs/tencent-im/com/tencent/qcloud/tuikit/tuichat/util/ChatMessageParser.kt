// Stand-in for TUIKit's TUIChat (com.tencent.qcloud.tuikit.tuichat): turns SDK messages into chat beans.
package com.tencent.qcloud.tuikit.tuichat.util

import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.qcloud.tuikit.tuichat.TUIChatService
import com.tencent.qcloud.tuikit.tuichat.bean.message.FileMessageBean
import com.tencent.qcloud.tuikit.tuichat.bean.message.ImageMessageBean
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean
import com.tencent.qcloud.tuikit.tuichat.bean.message.TextMessageBean
import com.tencent.qcloud.tuikit.tuichat.bean.message.VideoMessageBean
import org.json.JSONObject

/**
 * Picks the bean class for a message by its kind (a custom message by the "businessID" in its JSON
 * data, among the types registered with TUIChatService) and has it read the message.
 */
object ChatMessageParser {

    @JvmStatic
    fun parseMessage(message: V2TIMMessage): TUIMessageBean {
        val bean = when (message.elemType) {
            V2TIMMessage.V2TIM_ELEM_TYPE_TEXT -> TextMessageBean()
            V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE -> ImageMessageBean()
            V2TIMMessage.V2TIM_ELEM_TYPE_FILE -> FileMessageBean()
            V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO -> VideoMessageBean()
            V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM -> businessID(message)
                ?.let { TUIChatService.getInstance().getMessageBeanClass(it) }
                ?.getDeclaredConstructor()?.newInstance() ?: TUIMessageBean()
            else -> TUIMessageBean()
        }
        bean.setCommonAttribute(message)
        return bean
    }

    private fun businessID(message: V2TIMMessage): String? = try {
        JSONObject(String(message.customElem.data)).optString("businessID")
    } catch (e: org.json.JSONException) {
        null
    }
}
