// Stand-in for TUIKit's TUIChat (com.tencent.qcloud.tuikit.tuichat): the message a new one quotes or replies to.
package com.tencent.qcloud.tuikit.tuichat.bean

import org.json.JSONObject

/**
 * The message a new message quotes (no [messageRootID]) or replies to (with the id of the thread's
 * first message). It travels in the new message's cloudCustomData as JSON under "messageReply".
 */
class ReplyPreviewBean {
    var messageID: String = ""
    var messageAbstract: String = ""
    var messageSender: String = ""
    var messageType: Int = 0
    var messageRootID: String? = null

    internal fun toCloudCustomData(): String = JSONObject().put(
        KEY,
        JSONObject()
            .put("messageID", messageID)
            .put("messageAbstract", messageAbstract)
            .put("messageSender", messageSender)
            .put("messageType", messageType)
            .put("messageRootID", messageRootID ?: ""),
    ).toString()

    internal companion object {
        private const val KEY = "messageReply"

        /** The quoted message in [cloudCustomData], or null. */
        fun fromCloudCustomData(cloudCustomData: String): ReplyPreviewBean? {
            val json = try {
                JSONObject(cloudCustomData).optJSONObject(KEY)
            } catch (e: org.json.JSONException) {
                null
            } ?: return null
            return ReplyPreviewBean().apply {
                messageID = json.optString("messageID")
                messageAbstract = json.optString("messageAbstract")
                messageSender = json.optString("messageSender")
                messageType = json.optInt("messageType")
                messageRootID = json.optString("messageRootID").ifEmpty { null }
            }
        }
    }
}
