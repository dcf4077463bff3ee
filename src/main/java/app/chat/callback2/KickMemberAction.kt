/*
 * A function object that kicks one user out of the activity's group with an empty reason. It
 * passes logId and userId on to KickMemberCallback, which runs once the SDK answers.
 */
package app.chat.callback2

import com.telriro.teacher.ui.txIM.activity.GroupMembersRemoveListActivity
import com.tencent.imsdk.v2.V2TIMManager

class KickMemberAction(
    private val activity: GroupMembersRemoveListActivity,
    private val userId: String,
    private val logId: String
) : () -> Unit {
    override fun invoke() {
        val reason = ""
        val userIDs: MutableList<String> = mutableListOf()
        userIDs.add(userId)
        V2TIMManager.getGroupManager().kickGroupMember(activity.groupId, userIDs, reason,
            KickMemberCallback(activity, logId, userId))
    }
}
