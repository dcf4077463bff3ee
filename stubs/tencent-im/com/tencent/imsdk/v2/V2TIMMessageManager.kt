// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): making, sending, loading, deleting and revoking messages.
package com.tencent.imsdk.v2

import com.tencent.imsdk.v2.V2TIMManager.Companion.notLoggedIn
import com.tencent.imsdk.v2.V2TIMManager.Companion.result

/**
 * Messages of the logged-in user, on the in-memory IMService.
 */
class V2TIMMessageManager private constructor() {
    private val listeners = mutableListOf<V2TIMAdvancedMsgListener>()

    fun addAdvancedMsgListener(listener: V2TIMAdvancedMsgListener?) {
        if (listener != null && listener !in listeners) listeners += listener
    }

    fun removeAdvancedMsgListener(listener: V2TIMAdvancedMsgListener?) {
        listeners.remove(listener)
    }

    fun createTextMessage(text: String): V2TIMMessage =
        V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_TEXT).apply { textElem = V2TIMTextElem(text) }

    /** A text message that @-mentions [atUserList] in a group. */
    fun createTextAtMessage(text: String, atUserList: List<String>): V2TIMMessage =
        createTextMessage(text).apply { groupAtUserList = atUserList.toMutableList() }

    fun createCustomMessage(data: ByteArray): V2TIMMessage =
        V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM).apply { customElem = V2TIMCustomElem(data) }

    fun createImageMessage(imagePath: String): V2TIMMessage =
        V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE).apply { imageElem = V2TIMImageElem(imagePath) }

    fun createFileMessage(filePath: String, fileName: String): V2TIMMessage =
        V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_FILE).apply { fileElem = V2TIMFileElem(filePath, fileName) }

    /** A video message; [duration] in seconds, [snapshotPath] a still of it. */
    fun createVideoMessage(videoFilePath: String, type: String, duration: Int, snapshotPath: String): V2TIMMessage =
        V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO).apply { videoElem = V2TIMVideoElem(videoFilePath, type, duration, snapshotPath) }

    /**
     * Sends [message] as the logged-in user to the user [receiver], or to the group [groupID] when
     * that is given. Returns the message id ("" when it failed).
     */
    fun sendMessage(message: V2TIMMessage, receiver: String?, groupID: String?, callback: V2TIMValueCallback<V2TIMMessage>?): String {
        val me = IMService.loginUser
        val code = if (me == null) IMService.ERR_SDK_NOT_LOGGED_IN else IMService.sendMessage(me, message, receiver, groupID)
        if (code == 0) {
            callback?.onSuccess(message)
        } else {
            message.sender = me ?: ""
            message.timestamp = IMService.now()
            message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL
            callback?.onError(code, V2TIMManager.errorText(code))
        }
        return message.msgID
    }

    /** Up to [count] messages with [userID] before [lastMsg] (or the latest), newest first. */
    fun getC2CHistoryMessageList(userID: String, count: Int, lastMsg: V2TIMMessage?, callback: V2TIMValueCallback<MutableList<V2TIMMessage>>?) {
        val me = IMService.loginUser ?: return notLoggedIn(callback)
        callback?.onSuccess(IMService.history(me, "c2c_$userID", count, lastMsg))
    }

    /** Up to [count] messages of the group before [lastMsg] (or the latest), newest first. */
    fun getGroupHistoryMessageList(groupID: String, count: Int, lastMsg: V2TIMMessage?, callback: V2TIMValueCallback<MutableList<V2TIMMessage>>?) {
        val me = IMService.loginUser ?: return notLoggedIn(callback)
        callback?.onSuccess(IMService.history(me, "group_$groupID", count, lastMsg))
    }

    /** Deletes messages for the logged-in user only. */
    fun deleteMessages(messages: List<V2TIMMessage>, callback: V2TIMCallback?) {
        val me = IMService.loginUser ?: return notLoggedIn(callback)
        IMService.deleteMessages(me, messages)
        callback?.onSuccess()
    }

    /** Revokes one of the logged-in user's own messages. */
    fun revokeMessage(message: V2TIMMessage, callback: V2TIMCallback?) {
        val me = IMService.loginUser ?: return notLoggedIn(callback)
        result(IMService.revoke(me, message), callback)
    }

    fun markC2CMessageAsRead(userID: String, callback: V2TIMCallback?) {
        val me = IMService.loginUser ?: return notLoggedIn(callback)
        IMService.markRead(me, "c2c_$userID")
        callback?.onSuccess()
    }

    fun markGroupMessageAsRead(groupID: String, callback: V2TIMCallback?) {
        val me = IMService.loginUser ?: return notLoggedIn(callback)
        IMService.markRead(me, "group_$groupID")
        callback?.onSuccess()
    }

    internal fun dispatchNewMessage(message: V2TIMMessage) {
        listeners.toList().forEach { it.onRecvNewMessage(message) }
    }

    internal fun dispatchRevoked(msgID: String) {
        listeners.toList().forEach { it.onRecvMessageRevoked(msgID) }
    }

    internal companion object {
        val instance = V2TIMMessageManager()
    }
}
