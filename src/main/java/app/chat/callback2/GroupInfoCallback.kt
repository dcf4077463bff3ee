/*
 * Fills the GroupConversationActivity title bar from the first result of a group info lookup;
 * errors are ignored.
 */
package app.chat.callback2

import com.telriro.teacher.ui.txIM.activity.GroupConversationActivity
import com.tencent.imsdk.v2.V2TIMGroupInfoResult
import com.tencent.imsdk.v2.V2TIMValueCallback

class GroupInfoCallback(val activity: GroupConversationActivity) : V2TIMValueCallback<List<V2TIMGroupInfoResult>?> {
    override fun onSuccess(data: List<V2TIMGroupInfoResult>?) {
        if (!data.isNullOrEmpty()) {
            // A title the activity already has is kept, while the member count is always replaced
            // and the title refreshed.
            if (activity.groupTitle.isNullOrEmpty()) {
                activity.groupTitle = data.first().groupInfo.groupName
            }
            activity.memberCount = data.first().groupInfo.memberCount
            activity.refreshTitle()
        }
    }

    override fun onError(errorCode: Int, errorMessage: String?) {}
}
