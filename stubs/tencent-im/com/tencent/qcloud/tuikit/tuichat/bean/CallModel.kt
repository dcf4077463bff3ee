// Stand-in for TUIKit's TUIChat (com.tencent.qcloud.tuikit.tuichat): a call invitation carried by a custom message.
package com.tencent.qcloud.tuikit.tuichat.bean

import com.tencent.imsdk.v2.V2TIMMessage
import org.json.JSONObject
import java.io.Serializable

/**
 * A call signal: a custom message whose JSON data has "businessID" "av_call" and an "action".
 */
class CallModel : Serializable {
    /** One of the VIDEO_CALL_ACTION_* values. */
    var action: Int = VIDEO_CALL_ACTION_UNKNOWN

    companion object {
        const val VIDEO_CALL_ACTION_UNKNOWN = 0
        const val VIDEO_CALL_ACTION_DIALING = 1
        const val VIDEO_CALL_ACTION_SPONSOR_CANCEL = 2
        const val VIDEO_CALL_ACTION_REJECT = 3
        const val VIDEO_CALL_ACTION_HANGUP = 5

        /** The call signal in [msg], or null when it is not one. */
        @JvmStatic
        fun convert2VideoCallData(msg: V2TIMMessage): CallModel? {
            if (msg.elemType != V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) return null
            val json = try {
                JSONObject(String(msg.customElem.data))
            } catch (e: org.json.JSONException) {
                return null
            }
            if (json.optString("businessID") != "av_call") return null
            return CallModel().apply { action = json.optInt("action", VIDEO_CALL_ACTION_UNKNOWN) }
        }
    }
}
