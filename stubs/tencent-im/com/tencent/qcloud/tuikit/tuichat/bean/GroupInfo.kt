// Stand-in for TUIKit's TUIChat (com.tencent.qcloud.tuikit.tuichat): a group chat.
package com.tencent.qcloud.tuikit.tuichat.bean

import com.tencent.imsdk.v2.V2TIMGroupAtInfo

/**
 * A group chat, with the unread messages that @-mention the user.
 */
class GroupInfo : ChatInfo() {
    private var atInfoList: List<V2TIMGroupAtInfo> = emptyList()

    init {
        type = TYPE_GROUP
    }

    fun setAtInfoList(atInfoList: List<V2TIMGroupAtInfo>?) {
        this.atInfoList = atInfoList ?: emptyList()
    }

    fun getAtInfoList(): List<V2TIMGroupAtInfo> = atInfoList
}
