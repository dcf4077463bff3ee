// Stand-in for TUIKit's TUIChat (com.tencent.qcloud.tuikit.tuichat): a text message.
package com.tencent.qcloud.tuikit.tuichat.bean.message

import com.tencent.imsdk.v2.V2TIMMessage

/** A text message. */
class TextMessageBean : TUIMessageBean() {
    var text: String = ""
        private set

    override fun onProcessMessage(v2TIMMessage: V2TIMMessage?) {
        text = v2TIMMessage?.textElem?.text ?: ""
    }

    override fun onGetDisplayString(): String = text
}
