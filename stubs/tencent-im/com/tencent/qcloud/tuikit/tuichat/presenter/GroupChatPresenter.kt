// Stand-in for TUIKit's TUIChat (com.tencent.qcloud.tuikit.tuichat): the presenter of a group chat.
package com.tencent.qcloud.tuikit.tuichat.presenter

import com.tencent.qcloud.tuikit.tuichat.bean.GroupInfo

/** Presenter of a group chat. */
class GroupChatPresenter : ChatPresenter() {

    /** Sets the group the chat is in. */
    fun setGroupInfo(groupInfo: GroupInfo?) {
        chatInfo = groupInfo
    }
}
