// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): groups and their members, for the logged-in user.
package com.tencent.imsdk.v2

import com.tencent.imsdk.v2.V2TIMManager.Companion.notLoggedIn
import com.tencent.imsdk.v2.V2TIMManager.Companion.result

/**
 * Group profiles and members, on the in-memory IMService. Creating groups, adding members, roles,
 * owner transfer and dismissing are done by the app's server (IMService's server side).
 */
class V2TIMGroupManager private constructor() {

    /** The profile of each group asked for; an unknown id gets an error result. */
    fun getGroupsInfo(groupIDList: List<String?>, callback: V2TIMValueCallback<MutableList<V2TIMGroupInfoResult>>?) {
        IMService.loginUser ?: return notLoggedIn(callback)
        callback?.onSuccess(groupIDList.map { id ->
            val info = id?.let { IMService.groupInfo(it) }
            if (info != null) V2TIMGroupInfoResult(0, "", info)
            else V2TIMGroupInfoResult(IMService.ERR_GROUP_NOT_FOUND, "group not found", V2TIMGroupInfo().apply { groupID = id })
        }.toMutableList())
    }

    /** Changes the group's name, notice or avatar (owner or admin). */
    fun setGroupInfo(info: V2TIMGroupInfo, callback: V2TIMCallback?) {
        val me = IMService.loginUser ?: return notLoggedIn(callback)
        result(IMService.setGroupInfo(me, info), callback)
    }

    /**
     * One page (100) of members from position [nextSeq], by the V2TIM_GROUP_MEMBER_FILTER_*
     * [filter]; the result's nextSeq is 0 on the last page.
     */
    fun getGroupMemberList(groupID: String?, filter: Int, nextSeq: Long, callback: V2TIMValueCallback<V2TIMGroupMemberInfoResult>?) {
        IMService.loginUser ?: return notLoggedIn(callback)
        val members = groupID?.let { IMService.members(it, filter) }
            ?: return callback?.onError(IMService.ERR_GROUP_NOT_FOUND, "group not found") ?: Unit
        val from = nextSeq.coerceIn(0, members.size.toLong()).toInt()
        val to = minOf(from + PAGE_SIZE, members.size)
        callback?.onSuccess(V2TIMGroupMemberInfoResult(if (to < members.size) to.toLong() else 0, members.subList(from, to).toMutableList()))
    }

    /** Removes members: the owner may remove anyone else, an admin only plain members. */
    fun kickGroupMember(groupID: String?, memberList: List<String>, reason: String?, callback: V2TIMValueCallback<MutableList<V2TIMGroupMemberOperationResult>>?) {
        val me = IMService.loginUser ?: return notLoggedIn(callback)
        val results = groupID?.let { IMService.kick(me, it, memberList) }
        if (results != null) callback?.onSuccess(results)
        else callback?.onError(IMService.ERR_GROUP_NOT_FOUND, "group not found")
    }

    /** Mutes a member for [seconds] (owner or admin above the member); 0 lifts the mute. */
    fun muteGroupMember(groupID: String?, userID: String?, seconds: Int, callback: V2TIMCallback?) {
        val me = IMService.loginUser ?: return notLoggedIn(callback)
        val code = if (groupID.isNullOrEmpty() || userID.isNullOrEmpty()) IMService.ERR_INVALID_PARAMETERS
        else IMService.mute(me, groupID, userID, seconds)
        result(code, callback)
    }

    internal companion object {
        const val PAGE_SIZE = 100
        val instance = V2TIMGroupManager()
    }
}
