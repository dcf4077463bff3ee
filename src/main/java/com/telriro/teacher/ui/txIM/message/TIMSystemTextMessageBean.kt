/*
 * Reads a custom chat message whose payload is JSON and keeps its content, type and iden values
 * for display. The content starts as a fixed placeholder and is replaced only when the payload
 * parses to a map. The result is mirrored into extra, and the getters turn missing values into
 * empty strings.
 */
package com.telriro.teacher.ui.txIM.message

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean
import app.util2.getValueOrDefault

class TIMSystemTextMessageBean : TUIMessageBean() {
    private var content: String? = null
    private var type: String? = null
    private var iden: String? = null

    override fun onProcessMessage(v2TIMMessage: V2TIMMessage?) {
        if (v2TIMMessage == null) return
        // Set before parsing, so a payload that fails with JsonSyntaxException or parses to null
        // keeps this placeholder while type and iden stay null.
        content = "[不支持的消息类型]"
        val customData = v2TIMMessage.customElem.data
        val customStr = String(customData)
        try {
            val param = Gson().fromJson(customStr, HashMap::class.java)
            param?.let {
                content = param.getValueOrDefault("content", "")
                type = param.getValueOrDefault("type", "")
                iden = param.getValueOrDefault("iden", "")
            }
        } catch (e: JsonSyntaxException) {
        }
        // Runs on both the success and failure paths, so extra always matches content.
        extra = content
    }

    override fun onGetDisplayString(): String {
        return ""
    }

    /**
     * The getters return "" for null, so callers can compare or measure the result without null
     * checks.
     */
    fun getContent(): String {
        return content ?: ""
    }

    fun getIden(): String {
        return iden ?: ""
    }

    fun getType(): String {
        return type ?: ""
    }


}
