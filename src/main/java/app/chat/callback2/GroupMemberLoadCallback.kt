/*
 * Pages through a group's member list from the IM SDK. Each page drops the logged-in user and
 * passes the rest to a PinyinSortTask on the worker pool, which appends them to the activity's
 * memberList. The page that arrives with nextSeq 0 is flagged as last, so sorting and the UI
 * refresh happen once.
 */
package app.chat.callback2

import app.export.TaskExecutor
import com.blankj.utilcode.util.LogUtils
import com.telriro.teacher.ui.txIM.activity.GroupMemberSelectActivity
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback

class GroupMemberLoadCallback(private val activity: GroupMemberSelectActivity) :
    V2TIMValueCallback<V2TIMGroupMemberInfoResult> {
    override fun onSuccess(result: V2TIMGroupMemberInfoResult) {
        val memberInfoList: MutableList<V2TIMGroupMemberFullInfo> = mutableListOf()
        // Skip the logged-in user
        for (i in result.memberInfoList.indices) {
            if (result.memberInfoList[i].userID != V2TIMManager.getInstance().loginUser) {
                memberInfoList.add(result.memberInfoList[i])
            }
        }
        var isLast = false
        // A non-zero nextSeq requests the next page with this same callback, so paging continues
        // until the server returns 0.
        if (result.nextSeq != 0L) { //累加获取
            V2TIMManager.getGroupManager().getGroupMemberList(activity.groupId,
                0, result.nextSeq, this)
        } else {
            isLast = true
        }
        // memberList must exist before any PinyinSortTask runs, because the task appends to it
        // through !!.
        if (activity.memberList == null) {
            activity.memberList = mutableListOf()
        }
        TaskExecutor.workerPool.execute(
            PinyinSortTask(
                memberInfoList,
                activity,
                isLast
            )
        )
    }

    override fun onError(code: Int, desc: String?) {
        LogUtils.e("loadGroupMembers failed, code: $code|desc: $desc")
    }
}
