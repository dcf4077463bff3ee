/*
 * Answers a group info lookup by showing the held message as a notification titled with the first
 * result's group name, or empty text when that name is null, and as a plain notification when the
 * lookup fails or returns null or an empty list.
 */
package app.lifecycle

import app.notify.NotificationHelper
import com.tencent.imsdk.v2.V2TIMGroupInfoResult
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback

/**
 * 获取群组信息后展示群聊消息通知；获取失败或无结果时按普通消息展示
 */
class GroupNameCallback(
    val handler: NotificationHelper,
    val message: V2TIMMessage
) : V2TIMValueCallback<MutableList<V2TIMGroupInfoResult>?> {
    override fun onSuccess(value: MutableList<V2TIMGroupInfoResult>?) {
        if (value != null && !value.isEmpty()) {
            val info = value[0].groupInfo
            handler.showNotification(message, info.groupName ?: "")
        } else {
            handler.showNotification(message)
        }
    }

    override fun onError(code: Int, desc: String?) {
        handler.showNotification(message)
    }
}
